/*
 * Immutable pair of a board code and display name, built from the board list the server returns.
 */
package com.example.council_app;

public class Board {
    public Board(String code, String name)
    {
        boardCode = code;
        boardName = name;
    }

    private final String boardName;
    private final String boardCode;

    public String getName() {
        return this.boardName;
    }
    public String getCode() {
        return this.boardCode;
    }
}
