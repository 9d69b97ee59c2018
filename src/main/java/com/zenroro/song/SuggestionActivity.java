/*
 * Builds a suggestion form whose send button posts the title, the message and the user id to the
 * server's suggest method, closing the screen with a toast on success and showing an error text on
 * failure.
 */
package com.zenroro.song;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ThePower.OfLove.R;

import app.album.task.ApiTask;

/** Sends the server a suggestion: a title and a message, which may not be empty. */
public class SuggestionActivity extends ScreenActivity {
    @Override
    int layout() {
        return R.layout.activity_suggestion;
    }

    @Override
    int title() {
        return R.string.suggest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText title = findViewById(R.id.et_suggest_title);
        EditText text = findViewById(R.id.et_suggest_message);
        TextView message = findViewById(R.id.tv_suggest_message);
        findViewById(R.id.btn_suggest_send).setOnClickListener(v -> {
            // Only the message is checked, after trimming; an empty title is left out of the
            // request, since getApiRequest drops empty values, as it does an empty user id when
            // none is stored.
            if (text.getText().toString().trim().isEmpty()) {
                message.setText(R.string.err_enter_message);
                return;
            }
            // The text is sent untrimmed; only the emptiness check trims it.
            new ApiTask(account.getApiRequest("suggest", 1, "", "", "", "", account.getUserId(), "", "", "", "",
                    title.getText().toString(), text.getText().toString(), "", "", "", "", null)) {
                @Override
                protected void onPostExecute(String status) {
                    // On failure the screen stays open with the typed text, so send can be pressed
                    // again.
                    if (!status.equals("1")) {
                        message.setText(R.string.err_server);
                        return;
                    }
                    // The toast shows whatever the task's message() returns.
                    Toast.makeText(SuggestionActivity.this, message(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }.execute();
        });
    }
}
