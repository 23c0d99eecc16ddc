/*
 * Second step of a problem report, showing a form for name, email, problem type and description.
 * The form is prefilled from the troubleshootInfo map passed in a binder wrapper. onSave validates
 * the form, writes the answers and the saved settings file name back into that map, and calls
 * processTroubleshootInfo on the ScannerFragment stored under "delegate". It then finishes with
 * RESULT_OK. The spinner ends with a hint entry that counts as no selection.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.utils.ObjectWrapperForBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Keep
public class TroubleshootInfoActivity extends AppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshoot_info);

        fullName = findViewById(R.id.troubleshoot_full_name);

        emailAddress = findViewById(R.id.troubleshoot_email);

        description = findViewById(R.id.troubleshoot_description);

        problemType = findViewById(R.id.troubleshoot_problem_type);

        List<String> problemTypes = new ArrayList<>();
        problemTypes.add("Scan: no beep sound");
        problemTypes.add("Scan: beeps but nothing happens");
        problemTypes.add("Content: opens blank screen");
        problemTypes.add("Other: please specify below");

        // The hint goes last so that positions 0 to 3 line up with the code list built in onSave.
        problemTypes.add("Choose problem type...");

        HintSpinnerAdapter problemsTypesAdapter = new HintSpinnerAdapter(this.getActivity(),
                android.R.layout.simple_spinner_dropdown_item, problemTypes.toArray(new String[problemTypes.size()]));

        problemsTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        problemType.setAdapter(problemsTypesAdapter);
        // Selects the position equal to the adapter count, which onSave treats as the hint.
        problemType.setSelection(problemsTypesAdapter.getCount()); //display hint

        // The extras must hold a binder wrapping a map; its "fullName" and "email" entries are
        // optional.
        troubleshootInfo = (Map<String, Object>) ((ObjectWrapperForBinder) getIntent().getExtras().getBinder("troubleshootInfo")).getData();

        if (troubleshootInfo.get("fullName") != null) {
            fullName.setText(troubleshootInfo.get("fullName").toString());
        }

        if (troubleshootInfo.get("email") != null) {
            emailAddress.setText(troubleshootInfo.get("email").toString());
        }

    }

    EditText fullName, emailAddress, description;
    Spinner problemType;

    public void onSave(View v) {
        // A selection equal to the count means the hint is still shown, so nothing is saved.
        if (problemType.getSelectedItemPosition() == problemType.getCount()) {
            Toast.makeText(getApplicationContext(), "Please choose the problem you experienced", Toast.LENGTH_LONG).show();
            return;
        }
        // The position one below the hint is "Other", which needs a description of at least five
        // characters.
        if (problemType.getSelectedItemPosition() == problemType.getCount() - 1 && description.getText().toString().length() < 5) {
            Toast.makeText(getApplicationContext(), "Please describe the problem you experienced", Toast.LENGTH_LONG).show();
            description.requestFocus();
            return;
        }

        List<String> problemTypes = new ArrayList<>();

        problemTypes.add("SCAN_NO_BEEP");
        problemTypes.add("SCAN_NOTHING_HAPPENS");
        problemTypes.add("CONTENT_BLANK_SCREEN");
        problemTypes.add("OTHER");

        troubleshootInfo.put("fullName", fullName.getText().toString());
        troubleshootInfo.put("email", emailAddress.getText().toString());

        // Positions 0 to 3 store a fixed code, so position 1 stores "SCAN_NOTHING_HAPPENS"; any
        // other position stores the displayed text.
        if (problemType.getSelectedItemPosition() < 4) {
            troubleshootInfo.put("problemType", problemTypes.get(problemType.getSelectedItemPosition()));
        } else {
            troubleshootInfo.put("problemType", problemType.getSelectedItem().toString());
        }

        troubleshootInfo.put("description", description.getText().toString());
        // Stores "None" when no settings file name was saved.
        troubleshootInfo.put("settings_file", ScannerPreferences.getInstance().context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).getString("FILE_NAME", "None"));

        // The map must carry the fragment under "delegate"; otherwise the cast fails or the call
        // throws on null.
        ScannerFragment fragment = (ScannerFragment) troubleshootInfo.get("delegate");
        fragment.processTroubleshootInfo();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private Map<String, Object> troubleshootInfo;

}
