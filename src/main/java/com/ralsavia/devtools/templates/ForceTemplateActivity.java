/*
 * Applies the template string found in the forwarded "devTools.Extras" bundle to
 * ForcedTemplateStore, shows a toast, and finishes right away in onCreate. A null template or the
 * store's DEFAULT_TEMPLATE removes the forced value; any other string is stored exactly as given.
 */
package com.ralsavia.devtools.templates;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.HashMap;

import testpurchaseremoval.ralsavia.com.debugtools.R;

public class ForceTemplateActivity extends AppCompatActivity {

    /**
     * Used only for the toast label. A key missing here is still stored, but its label is
     * formatted as null.
     */
    private static final HashMap<String, String> templateLabels = new HashMap<String, String>() {
        {
            put("from_settings", "Default, dai settings");
            put("tablet1", "Template 1");
            put("phone1", "Template 1");
            put("tablet2", "Template 2");
            put("home7,home7_grid", "Template 3");
            put("home7_phone", "Template 3");
            put("phone4", "Template 4");
            put("tablet4", "Template 4");
            put("phone5", "Template 5");
            put("tablet5", "Template 5");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_activity);

        Bundle extras = getIntent().getBundleExtra("devTools.Extras");
        String template = extras.getString("template", null);
        applyTemplate(template);

        finish();
    }


    private void applyTemplate(String template) {
        ForcedTemplateStore store = new ForcedTemplateStore(this);

        String message;
        if(template == null || template.equals(ForcedTemplateStore.DEFAULT_TEMPLATE)) {
            store.clearTemplate();
            message = getString(R.string.force_template_clear);
        } else {
            store.forceTemplate(template);
            message = getString(R.string.force_template, templateLabels.get(template));
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
