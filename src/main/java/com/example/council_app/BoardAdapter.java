/*
 * Supplies a Board's code and name to the shared spinner adapter. CodeNameAdapter does all the
 * list and view work, and this class only says which field is which.
 */
package com.example.council_app;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter of the boards: it shows their names, and getItem gives the selected board's code.
 */
public class BoardAdapter extends CodeNameAdapter<Board> {
    public BoardAdapter(List<Board> boards, Context context) {
        super(boards, context);
    }

    @Override
    String codeOf(Board board) {
        return board.getCode();
    }

    @Override
    String nameOf(Board board) {
        return board.getName();
    }
}
