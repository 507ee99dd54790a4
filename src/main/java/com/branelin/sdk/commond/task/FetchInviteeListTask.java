/*
 * Posts an empty body to invite_list and copies the invitees array into a list of strings.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.dispatch.TaskArgs;
import com.branelin.sdk.dispatch.TaskDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the users who uploaded the signed-in user's invite code.
 */
public class FetchInviteeListTask implements TaskDispatcher.Task<TaskArgs, List<String>> {

    @Override
    public List<String> run(TaskArgs args) throws Exception {
        // getJSONArray makes the array required: if it is missing, a JSONException leaves run. An
        // empty array gives an empty list.
        JSONArray invitees = ServerRequest.post("invite_list", new JSONObject()).getJSONArray("invitees");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < invitees.length(); i++) {
            list.add(invitees.getString(i));
        }
        return list;
    }
}
