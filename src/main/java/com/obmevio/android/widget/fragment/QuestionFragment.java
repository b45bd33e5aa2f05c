/*
 * Collects a group and a server choice before opening QuestionCategoryFragment to ask a question.
 * For registered accounts it fetches the server list, which updateGroups turns into GroupItem
 * entries that each hold their ServerItem list. It also fetches a last-reply count and link, which
 * showLastReply displays. Choosing a group refills the server spinner through loadServers, and
 * choosing a server stores its ID in questionInfo. questionInfo is passed on once both spinners
 * are past position 0.
 */
package com.obmevio.android.widget.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ApiClient;
import com.obmevio.android.event.EventError;
import com.obmevio.android.widget.model.QuestionInfo;
import com.obmevio.android.widget.view.PromptArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionFragment extends BaseWidgetFragment {
    private ArrayAdapter<GroupItem> groupAdapter;
    private ArrayAdapter<ServerItem> serverAdapter;
    private Spinner groupSpinner;
    private Spinner serverSpinner;

    /**
     * Set by the server list response and null until then; while it is null, updateGroups leaves
     * the group list empty.
     */
    private ResponseData responseData;
    private TextView lastReplyView;
    /**
     * Both start empty (0 and null), so the reply button shows a zero count and ignores clicks
     * until the response arrives.
     */
    private int replyCount;
    private String replyLink;
    private QuestionInfo questionInfo = new QuestionInfo();

    /**
     * Called on every group selection. It resets the server spinner to its first position, clears
     * it, then refills it from the chosen group.
     */
    private void loadServers(int selectedGroup) {
        serverSpinner.setSelection(0);
        serverAdapter.clear();
        GroupItem groupItem = groupAdapter.getItem(selectedGroup);
        if (groupItem != null && groupItem.servers != null) {
            serverAdapter.addAll(groupItem.servers);
            // The previous server ID is dropped only when the new group has a server list;
            // otherwise it carries over.
            questionInfo.serverId = null;
        }
        serverAdapter.notifyDataSetChanged();
    }

    private void updateGroups() {
        groupAdapter.clear();
        // Groups come from a map of group ID to name, and servers from a map of group ID to a map
        // of server ID to name. Order follows the maps' key iteration.
        if (responseData != null && responseData.getGroups() != null) {
            for (String key : responseData.getGroups().keySet()) {
                GroupItem groupItem = new GroupItem();
                groupItem.groupId = key;
                groupItem.groupName = responseData.getGroups().get(key);
                if (responseData.getServers() != null) {
                    // When the servers map exists, every group gets a list, which is empty if the
                    // group has no entry. When the map is missing, servers stays null and
                    // loadServers adds nothing.
                    groupItem.servers = new ArrayList<>();
                    Map<String, String> map = responseData.getServers().get(key);
                    if (map != null) {
                        for (String serverKey : map.keySet()) {
                            groupItem.servers.add(new ServerItem(serverKey, map.get(serverKey)));
                        }
                    }
                }
                groupAdapter.add(groupItem);
            }
        }
        groupAdapter.notifyDataSetChanged();
    }

    private void showLastReply() {
        lastReplyView.setText(getString(R.string.wgstring_last_reply, replyCount));
        lastReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(replyLink)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(replyLink)));
                }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_question;
    }

    @Override
    protected void initViews(View view) {
        if (WGSDK.get().getUserContext().isRegisteredAccount()) {
            ApiClient.getInstance().getMemberApi().getServerList("").enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse response) {
                    responseData = response.getData();
                    updateGroups();
                }

                @Override
                public void onFailed(EventError t) {
                    // Skips the alert if the fragment was removed before the response came back.
                    if (isAdded()) {
                        showError(t.getMessage());
                    }
                }
            });
            ApiClient.getInstance().getMemberApi().getLastReply("").enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // Stored even when the fragment is detached; only the view update needs it
                    // attached, since showLastReply calls getString.
                    replyCount = response.getData().getCount();
                    replyLink = response.getData().getLink();
                    if (isAdded()) {
                        showLastReply();
                    }
                }

                @Override
                public void onFailed(EventError t) {
                    if (isAdded()) {
                        showError(t.getMessage());
                    }
                }
            });
        }

        groupSpinner = (Spinner) view.findViewById(R.id.spinner_group);
        groupAdapter = new PromptArrayAdapter<>(getActivity()
                , R.layout.item_dropdown_more
                , groupSpinner.getPrompt());
        groupAdapter.setDropDownViewResource(R.layout.item_dropdown);
        groupSpinner.setAdapter(groupAdapter);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadServers(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        serverSpinner = (Spinner) view.findViewById(R.id.spinner_server);
        serverAdapter = new PromptArrayAdapter<>(getActivity()
                , R.layout.item_dropdown_more
                , serverSpinner.getPrompt());
        serverAdapter.setDropDownViewResource(R.layout.item_dropdown);
        serverSpinner.setAdapter(serverAdapter);
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ServerItem serverItem = serverAdapter.getItem(position);
                if (serverItem != null) {
                    questionInfo.serverId = serverItem.serverId;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs with no data yet, so both spinners start empty; the server list response calls it
        // again.
        updateGroups();
        lastReplyView = (TextView) view.findViewById(R.id.button_last_reply);
        // Shows the initial zero count and wires the click handler before any response arrives.
        showLastReply();
        ((Button) view.findViewById(R.id.button_request_question)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 on either spinner counts as no choice, so the button does nothing
                // until both spinners are moved off it.
                if (groupSpinner.getSelectedItemPosition() != 0
                        && serverSpinner.getSelectedItemPosition() != 0) {
                    Fragment fragment = new QuestionCategoryFragment();
                    Bundle bundle = new Bundle();
                    // The receiving fragment must read this same key, and questionInfo is passed
                    // as a Serializable.
                    bundle.putSerializable("BUNDLE_QUESTION_INFO", questionInfo);
                    fragment.setArguments(bundle);
                    navigateTo(fragment);
                }
            }
        });
    }

    private class GroupItem {
        String groupId;
        String groupName;
        List<ServerItem> servers;

        @Override
        public String toString() {
            // ArrayAdapter shows each item's toString, so this is the text that appears in the
            // spinner.
            return groupName;
        }
    }

    private class ServerItem {
        final String serverId;
        final String serverName;

        ServerItem(String serverId, String serverName) {
            this.serverId = serverId;
            this.serverName = serverName;
        }

        @Override
        public String toString() {
            // Gives the server name as the spinner text, as GroupItem does for groups.
            return serverName;
        }
    }
}
