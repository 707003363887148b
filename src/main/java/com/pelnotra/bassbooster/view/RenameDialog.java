/*
 * Builds the preset dialog from dialog_rename_preset in onCreate and forwards its two buttons to a
 * RenameListener. The listener may be set before or after the dialog is shown, because each click
 * reads the field and the listener at that moment. The dialog never closes itself and never checks
 * the typed name. With no listener, both buttons do nothing.
 */
package com.pelnotra.bassbooster.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelnotra.bassbooster.R;

/**
 * Offers to rename a preset, its current name filled in, or to delete it. The listener decides
 * what happens and dismisses the dialog.
 */
public class RenameDialog extends Dialog {

    private final String name;
    private RenameListener renameListener;

    public interface RenameListener {
        void onRename(String name, EditText nameET);

        void onDelete();
    }

    public RenameDialog(Context context, String name) {
        super(context);
        this.name = name;
    }

    public void setRenameListener(RenameListener renameListener) {
        this.renameListener = renameListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename_preset);
        final EditText nameInput = (EditText) findViewById(R.id.rename_preset_etv);
        nameInput.setText(name);
        // Puts the cursor after the last character, so typing adds to the old name instead of
        // going in before it.
        nameInput.setSelection(nameInput.getText().length());
        findViewById(R.id.rename_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameListener != null) {
                    // The EditText goes along with its text, so the listener can work on the field
                    // itself as well as on the string.
                    renameListener.onRename(nameInput.getText().toString(), nameInput);
                }
            }
        });
        findViewById(R.id.delete_preset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameListener != null) {
                    renameListener.onDelete();
                }
            }
        });
    }
}
