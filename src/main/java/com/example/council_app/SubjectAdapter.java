/*
 * Supplies a Subject's code and name to the shared spinner adapter. CodeNameAdapter handles count,
 * selection and row views, and this class only picks the two fields.
 */
package com.example.council_app;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter of the subjects: it shows their names, and getItem gives the selected subject's code.
 */
public class SubjectAdapter extends CodeNameAdapter<Subject> {
    public SubjectAdapter(List<Subject> subjects, Context context) {
        super(subjects, context);
    }

    @Override
    String codeOf(Subject subject) {
        return subject.getCode();
    }

    @Override
    String nameOf(Subject subject) {
        return subject.getName();
    }
}
