package app.album.ui;

import androidx.fragment.app.Fragment;

public class SongSearchFragment extends Fragment {
}
