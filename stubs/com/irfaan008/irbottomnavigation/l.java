// Stand-in for the bottom navigation library's listener (no registry serves the library).
package com.irfaan008.irbottomnavigation;

public interface l {
    /** The centre button was tapped. */
    void a();

    /** Item index was tapped. */
    void a(int index, String name);

    /** Item index was tapped while already selected. */
    void b(int index, String name);
}
