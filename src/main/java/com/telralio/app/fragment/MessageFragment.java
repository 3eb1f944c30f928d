/*
 * Shows and extends a message thread for the item in activity_show_sahm.sahmId: onCreateView
 * builds the list and input bar, then starts loadMessages, which posts page 1 to the messages
 * endpoint and merges unseen entries into the static messages list. It then reschedules itself
 * every 8 seconds while polling is true. sendMessage posts typed text, an optional picked image
 * and the current reply target, then resets that target. Views, the list, the adapter and the
 * reply fields are static, so the static poll chain and the listeners all share one set.
 * onCreateView must run before loadMessages touches messages, messageAdapter or messageList.
 */
package com.telralio.app.fragment;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.R;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.activity_main;
import com.telralio.app.activity_show_sahm;
import com.telralio.app.adapter.ReplyAdapter;
import com.telralio.app.model.MessageEntry;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends Fragment {

    RelativeLayout sendLayout, attachLayout;
    EditText messageInput;
    /**
     * Shown by loadMessages when new entries arrive while atTop is false; tapping it scrolls to
     * the newest entry.
     */
    public static RelativeLayout newMessageAlert;
    ImageView sendIcon;
    ProgressBar sendProgress;
    /**
     * The reply bar and its text are cleared after a send succeeds and when the bar is tapped.
     */
    public static TextView replyText;
    public static RelativeLayout replyLayout, noMessageLayout;
    /**
     * Set in onActivityResult, read by sendMessage and its getParams, and set back to null after
     * the send succeeds or fails.
     */
    private Bitmap attachedImage;
    /**
     * The reply fields are sent as child_id, father_tit and father_name; an empty string is sent
     * when no reply is chosen. lastResponse keeps the last decoded poll body, and its length
     * decides whether noMessageLayout is shown.
     */
    public static String replyChildId, replyFatherTitle, replyFatherName, lastResponse;

    public static RecyclerView messageList;
    public static ReplyAdapter messageAdapter;
    /**
     * The newest entry is at index 0; each entry's id is the key that loadMessages uses to skip
     * duplicates.
     */
    public static List<MessageEntry> messages;
    /**
     * When atTop is true, a new entry scrolls the list to it; otherwise newMessageAlert is shown.
     * The rescheduled poll runs only while polling is true.
     */
    public static boolean atTop = true, polling;
    /**
     * Request code passed to startActivityForResult by the attach button and matched in
     * onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * The picked image is attached to the next message sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves any earlier attachment in place.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // If decodeStream cannot decode the picked content, it returns null, which clears
                // the attachment. An exception instead leaves the earlier value unchanged.
                attachedImage = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(data.getData()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes the bytes. Base64.DEFAULT wraps the output
     * with line breaks.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * The reply arguments are copied when the send button is clicked, so the request carries the
     * target that was chosen at that moment, even if it is cleared later.
     */
    private void sendMessage(final String description, final String childId, final String fatherTitle, final String fatherName) {

        // Either text or an image is enough. For example, an empty description with an image still
        // sends; an empty description with no image only shows the toast.
        if (attachedImage == null && description.length() <= 0) {
            Toast.makeText(getContext(), getString(R.string.ErrorMsgNoContent), Toast.LENGTH_LONG).show();
        } else {
            // The progress bar replaces the send icon while the request is in flight. The icon
            // comes back 1.5 seconds after a success, or at once after an error.
            sendIcon.setVisibility(View.GONE);
            sendProgress.setVisibility(View.VISIBLE);

            try {
                // Pauses the calling thread for 600 ms before the request is queued.
                Thread.sleep(600L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // "action=new" is appended directly to msgsUrl, so msgsUrl must already end where a
            // query parameter can follow.
            StringRequest postRequest = new StringRequest(Request.Method.POST, activity_main.msgsUrl + "action=new",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The attachment and the reply target are reset on any success
                            // response, whatever its body says.
                            attachedImage = null;
                            replyChildId = "";
                            replyFatherTitle = "";
                            replyFatherName = "";
                            replyLayout.setVisibility(View.GONE);
                            replyText.setText("");

                            // A body longer than 15 characters is shown in a popup anchored to
                            // replyText. A shorter body, such as a two-letter status, is ignored.
                            if (response.length() > 15)
                                PopupHelper.showMessagePopup(getContext(), replyText, response);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendIcon.setVisibility(View.VISIBLE);
                                    sendProgress.setVisibility(View.GONE);
                                }
                            }, 1500L);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // A failed send also drops the image, so it must be picked again
                            // before retrying.
                            attachedImage = null;
                            Toast.makeText(getContext(), MessageFragment.this.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            sendIcon.setVisibility(View.VISIBLE);
                            sendProgress.setVisibility(View.GONE);

                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the form body, so the image is encoded
                    // at that point.
                    Map<String, String> params = new HashMap<String, String>();

                    // The "image" key is left out entirely when nothing is attached.
                    if (attachedImage != null)
                        params.put("image", encodeImage(attachedImage));

                    params.put("user_name", AppSession.userName);
                    params.put("name", AppSession.name);
                    params.put("isin", activity_show_sahm.sahmId);
                    params.put("token", AppSession.token);
                    params.put("body", AppSession.body);
                    params.put("des", description);
                    params.put("child_id", childId);
                    params.put("father_tit", fatherTitle);
                    params.put("father_name", fatherName);
                    params.put("ag", AppSession.ag);

                    return params;
                }

            };
            RequestManager.getInstance(getContext()).addToRequestQueue(postRequest);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle sahmdInstanceState) {

        View view = inflater
                .inflate(R.layout.fr6_act_show_sahm, container, false);

        // Defaults to "F" so that the send click's equals("T") check never runs on null.
        if (AppSession.loginState == null)
            AppSession.loginState = "F";

        // Set before loadMessages runs, because each rescheduled poll checks this flag.
        polling = true;
        replyText = (TextView) view.findViewById(R.id.TxtReplyShow_Fr6ActShowSahm);
        replyLayout = (RelativeLayout) view.findViewById(R.id.RelReply_Fr6ActShowSahm);
        replyChildId = "";
        replyFatherTitle = "";
        replyFatherName = "";

        lastResponse = "";
        // Each new view starts with an empty list, so the first poll adds every valid entry on
        // page 1.
        messages = new ArrayList<>();

        noMessageLayout = (RelativeLayout) view.findViewById(R.id.RelMsgNoGap_Fr6ActShow);
        attachLayout = (RelativeLayout) view.findViewById(R.id.RelAttach_Fr6ActShowSahm);
        sendLayout = (RelativeLayout) view.findViewById(R.id.RelSend_Fr6ActShowSahm);
        messageInput = (EditText) view.findViewById(R.id.ETxtMsg_Fr6ActShowSahm);
        messageList = (RecyclerView) view.findViewById(R.id.RecyclerMsg_Fr6ActShowSahm);
        newMessageAlert = (RelativeLayout) view.findViewById(R.id.RelAlertNewMsg_Fr6ActShowSahm);
        sendIcon = (ImageView) view.findViewById(R.id.ImgRelSend_Fr6ShowSahm);
        sendProgress = (ProgressBar) view.findViewById(R.id.ProgRelSend_Fr6ShowSahm);

        final RelativeLayout alertLayout = (RelativeLayout) view.findViewById(R.id.RelAlert_Fr6ActShow);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        // With a reversed layout, index 0 is drawn at the bottom, next to the input bar. The
        // newest entry sits there, and smoothScrollToPosition(0) moves to it.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(false);
        messageList.setLayoutManager(llm);
        // The adapter holds this same list instance, so every change to messages must be followed
        // by a notify call on messageAdapter.
        messageAdapter = new ReplyAdapter(messages, getContext(), messageList);
        messageList.setAdapter(messageAdapter);

        try {
            // Starts the poll chain; each poll schedules the next one.
            loadMessages(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the reply bar cancels the reply, so the next send goes out with empty reply
        // fields.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyLayout.setVisibility(View.GONE);
                replyText.setText("");
                replyChildId = "";
                replyFatherTitle = "";
                replyFatherName = "";
            }
        });

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the login state "T" may send. The input is read and cleared before
                // sendMessage runs its content check.
                if (AppSession.loginState.equals("T")) {
                    String message = messageInput.getText().toString();
                    messageInput.setText("");
                    sendMessage(message, replyChildId, replyFatherTitle, replyFatherName);
                } else
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.MsgSendMsgNotLogin),
                            Toast.LENGTH_LONG).show();

            }
        });

        attachLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picked image comes back through onActivityResult under PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });

        newMessageAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 holds the newest entry, which the reversed layout draws at the
                // bottom.
                messageList.smoothScrollToPosition(0);
                newMessageAlert.setVisibility(View.GONE);
            }
        });

        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This alert is only dismissed here; nothing shown in this class makes it visible
                // again.
                alertLayout.setVisibility(View.GONE);
            }
        });

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The chain stops with the view; the next view starts it again.
        polling = false;
    }

    /**
     * Fetches page 1 and merges entries not yet held. It then schedules itself again every 8
     * seconds while polling is true, also after a failed request. An exception before the
     * reschedule ends the chain until the view is created again.
     */
    public static void loadMessages(final Context context) {

        try {

            // The next poll, posted 8 seconds after each reply or failure.
            final Runnable nextPoll = new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the delayed task runs, so clearing polling during the
                    // 8-second wait stops the chain at its next step.
                    if (polling)
                        loadMessages(context);
                }
            };
            // Only page 1 is fetched, so only the entries on that page can ever be merged; older
            // pages are never requested.
            String address = activity_main.msgsUrl + "action=search&pageno=1";
            Log.d("fdofispodi", "Address2: " + address);
            StringRequest getRequest = new StringRequest(Request.Method.POST, address,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // Re-decode the response body as UTF-8
                                lastResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                Log.d("fdofispodi", "Data: " + lastResponse);
                                // The body must be a JSON array of message objects; anything else
                                // throws here.
                                JSONArray messageArray = new JSONArray(lastResponse);
                                int messageCount = messageArray.length();

                                // An empty array skips the merge but still reaches the empty-view
                                // check and the reschedule.
                                if (messageCount > 0) {

                                    // An entry with a key missing is skipped.
                                    String childId = "", sal = "", userId = "", name = "", des = "", picUrl = "", fatherTitle = "", fatherName = "";

                                    // Runs from the last element to the first and inserts each one
                                    // at index 0, so the list ends in server order. For example,
                                    // [A, B, C] inserts C, then B, then A, which leaves A at index
                                    // 0.
                                    for (int i = messageCount - 1; i >= 0; i--) {

                                        JSONObject message = messageArray.getJSONObject(i);
                                        try {
                                            // The variables are reused across iterations; a
                                            // missing key jumps to continue before any of them is
                                            // used.
                                            userId = message.getString("id");
                                            name = message.getString("name");
                                            des = message.getString("des");
                                            picUrl = message.getString("pic_url");
                                            sal = message.getString("sal");
                                            childId = message.getString("child_id");
                                            fatherTitle = message.getString("father_tit");
                                            fatherName = message.getString("father_name");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            continue;
                                        }

                                        // A linear scan over held entries by id. For example, an
                                        // incoming id "42" that is already held is skipped, so
                                        // repeated polls of the same page add nothing.
                                        boolean addIt = true;
                                        for (MessageEntry me : messages) {
                                            if (me.getId().equals(userId)) {
                                                addIt = false;
                                                break;
                                            }
                                        }

                                        if (addIt) {
                                            MessageEntry item = new MessageEntry(userId, name, des, picUrl, sal, childId, fatherTitle, fatherName);
                                            messages.add(0, item);
                                            // The item-level notify lets the RecyclerView animate
                                            // the insertion at the front.
                                            messageAdapter.notifyItemInserted(0);
                                            if (atTop) {
                                                messageList.smoothScrollToPosition(0);
                                                newMessageAlert.setVisibility(View.GONE);
                                            }
                                            else
                                                newMessageAlert.setVisibility(View.VISIBLE);
                                        }

                                    }

                                }

                                // The check uses the raw body length, not the list. "[]" (2
                                // characters) shows the empty view; any body of 10 or more
                                // characters hides it.
                                if (lastResponse.length() < 10)
                                    noMessageLayout.setVisibility(View.VISIBLE);
                                else
                                    noMessageLayout.setVisibility(View.GONE);

                                // A full refresh after the per-item inserts, so rows are also
                                // rebound.
                                messageAdapter.notifyDataSetChanged();

                                // Poll again after 8 seconds while polling is enabled
                                new Handler().postDelayed(nextPoll, 8000L);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Each failed poll shows a toast, which can repeat every 8 seconds
                            // while requests keep failing.
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                            // A failed poll is tried again after the same 8 seconds.
                            new Handler().postDelayed(nextPoll, 8000L);
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {

                    // The search request sends only the session fields and the item id; no message
                    // content is sent.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("user_name", AppSession.userName);
                    params.put("isin", activity_show_sahm.sahmId);
                    params.put("token", AppSession.token);
                    params.put("body", AppSession.body);
                    params.put("ag", AppSession.ag);

                    return params;
                }
            };

            RequestManager.getInstance(context).addToRequestQueue(getRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
