/*
 * Builds lists of ToolbarCommand objects from the "toolbarCommands" and "bottomToolbarCommands"
 * arrays of a configuration. The bottom list also adjusts two special commands: the login entry
 * and the subscriptions entry get localized titles and are turned off when the app configuration
 * lacks the matching billing setup.
 */
package com.ralsavia.paperlitcore.configuration;

import android.content.Context;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.support.JsonDataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarCommands {

    public static List<ToolbarCommand> getToolbarCommands(JsonDataObject configuration) {
        List<ToolbarCommand> commands = new ArrayList<>();
        try {
            JSONObject json = configuration.getJsonObject();
            // A missing array or a non-object element throws; the catch then returns the commands
            // built before the failure, which may be none.
            JSONArray commandsArray = json.getJSONArray("toolbarCommands");
            for (int i = 0; i < commandsArray.length(); i++) {
                String data = commandsArray.getJSONObject(i).toString();
                commands.add(new ToolbarCommand().setData(data));
            }
        } catch (JSONException | ClassCastException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return commands;
    }

    public static List<ToolbarCommand> getBottomToolbarCommands(Context context, AppConfiguration appConfiguration, JsonDataObject configuration) {
        List<ToolbarCommand> commands = new ArrayList<>();
        try {
            JSONObject json = configuration.getJsonObject();
            JSONArray commandsArray = json.getJSONArray("bottomToolbarCommands");
            for (int i = 0; i < commandsArray.length(); i++) {
                String data = commandsArray.getJSONObject(i).toString();
                ToolbarCommand command = new ToolbarCommand().setData(data);
                // URLs are compared without regard to case.
                if (command.getUrl().equalsIgnoreCase("ralsavia://opensso")) {
                    // The login command keeps its configured state only when isBillingAlternative
                    // is true and is forced off otherwise; its title is always replaced.
                    if (!appConfiguration.isBillingAlternative()) {
                        command.put("isEnabled", false);
                    }
                    command.put("title", new LabelResolver().getLoginLabel(context));
                } else if (command.getUrl().equalsIgnoreCase("ralsavia://opensubscriptions")) {
                    // In the same way, the subscriptions command is forced off when there is no
                    // billing option and always gets the localized subscriptions title.
                    if (!appConfiguration.hasBillingOption()) {
                        command.put("isEnabled", false);
                    }
                    command.put("title", context.getString(R.string.sp_subscriptions));
                }
                commands.add(command);
            }
        } catch (JSONException | ClassCastException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return commands;
    }
}
