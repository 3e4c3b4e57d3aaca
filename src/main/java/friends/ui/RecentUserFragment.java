/*
 * Shows the locally stored recent opponents as a list, with the highest ids first and capped at 40
 * rows. Each row's add-favorite button checks the login, the stored favorite statuses, membership
 * in the recent list, the friend list and its size limit. It then fetches the sender's FCM token
 * and looks up the receiver's token in Firestore. After that it sends a request whose payload
 * names sender and receiver. A successful server response records the receiver in the favorite
 * list and the friend-relation list through PrefsManager. The adapter's canSendRequest flag gates
 * clicks while a token fetch or request is in flight.
 */
package friends.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import callbacks.ResultCallback2;

import org.greenrobot.eventbus.EventBus;

import model.l.UserFriendRelationInfo;
import model.l.UserRecentInfo;
import model.o.MyUserFireStore;

import app.core.AppHelper;
import app.core.ErrorReporter;
import app.core.ImageLoader;
import app.core.PreferenceStore;
import app.core.ServerHelper;
import app.core.ServerLogInHelper;

import multiplayer.HomeFragment;

import http.HttpRequest;

import org.json.JSONObject;

public class RecentUserFragment extends Fragment {

    private static final String TAG = "RecentUserFragment";
    private static final String ARG_FRAG_PAGE = "ARG_FRAG_PAGE";
    private static final String NOTIFYTYPE = "notificationtype";
    private static final String ADDTOFAV = "atfr";// add to favorite request
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecentUserAdapter adapter;
    private int page;


    /**
     * Any exception while closing the dialog is reported through ErrorReporter rather than
     * propagated to the caller.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            String msg = "RecentUserFragment.dismissProgressDialog: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    public RecentUserFragment() {
        // Required empty public constructor
    }


    /**
     * Inserts or replaces the relation for the receiver uid ("ru") in the stored friend list, with
     * the sender uid ("su") as request id and s set to 8. pos counts entries up to and including
     * the match, so the match sits at pos - 1; a match at the third entry gives pos 3 and set(2,
     * ...). Any exception, for example from a stored entry whose uId is null, is logged and leaves
     * the list unsaved.
     */
    public static void addToFavFriendList(Map<String, String> map, Context context) {
        try {
            ArrayList<UserFriendRelationInfo> favList = PrefsManager
                    .getInstance(context).
                            getFriendList("friensfcslistbbhdkey");
            UserFriendRelationInfo userRecentInfo = new UserFriendRelationInfo();
            userRecentInfo.setuId(map.get("ru"));// receiver uid in sender to add one in list
            userRecentInfo.setReqId(map.get("su"));// sender uid in receiver to add one in list
            userRecentInfo.setS(8);
            boolean added = false;
            int pos = 0;
            for (UserFriendRelationInfo it : favList) {
                pos = pos + 1;
                if (it.getuId().equals(userRecentInfo.getuId())) {
                    added = true;
                    break;
                }
            }
            if (added)
                favList.set(pos - 1, userRecentInfo);
            else
                favList.add(userRecentInfo);
            PrefsManager.getInstance(context).saveFriendList("friensfcslistbbhdkey", favList);
        } catch (Exception e) {
            String msg = "maintainAddToFavFriendList: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * Appends the receiver from the payload ("ru", "rn", "rp") to the stored favorite list with
     * status 8 and type 2, unless an entry with that uid is already there. The id is the list size
     * before adding, so ids run 0, 1, 2… in insertion order. FavoriteUpdateEvent is posted only
     * when the entry was actually added and saved.
     */
    private void addToFavorite(Map<String, String> map) {
        try {
            String uid = map.get("ru");
            String name = map.get("rn");
            String photoUrl = map.get("rp");
            ArrayList<UserRecentInfo> favList = PrefsManager
                    .getInstance(getContext()).
                            getRecentList("uidfavoritelistkeybhbdh");
            UserRecentInfo userRecentInfo = new UserRecentInfo();
            userRecentInfo.setuId(uid);
            userRecentInfo.setId(favList.size());
            userRecentInfo.setName(name);
            userRecentInfo.setPhotoUrl(photoUrl);
            userRecentInfo.setStatus(8);
            userRecentInfo.setType(2);
            boolean added = false;
            for (UserRecentInfo it : favList) {
                if (it.getuId().equals(userRecentInfo.getuId())) {
                    added = true;
                    break;
                }
            }
            if (!added) {
                favList.add(userRecentInfo);
                PrefsManager.getInstance(getContext()).saveRecentList("uidfavoritelistkeybhbdh", favList);
                EventBus.getDefault().post(new FavoriteUpdateEvent(userRecentInfo));
            }
        } catch (Exception e) {
            String msg = "addToFavoriteRequestSent: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * The page goes into the arguments bundle so that onCreate can read it back, also when the
     * fragment is re-created.
     */
    public static RecentUserFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_FRAG_PAGE, page);
        RecentUserFragment fragment = new RecentUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; with the empty constructor getArguments() is null
        // and this line throws.
        page = getArguments().getInt(ARG_FRAG_PAGE);
        progressDialog = new ProgressDialog(getContext());
        // The dialog is only prepared here; dismissProgressDialog closes it only when it is
        // showing.
        progressDialog.setMessage("please wait...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.recentmatchplayedfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerList_recentmatchplayed);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Uses the no-argument getInstance, so it relies on MyApp's application context. The
        // comparator that follows subtracts ids, so ids 3 and 5 give 5 - 3 = 2 and id 5 sorts
        // first.
        ArrayList<UserRecentInfo> recentList = PrefsManager
                .getInstance().getRecentList("uidreceklistkey");
        // newest first
        Collections.sort(recentList, (it1, it2) -> (int) (it2.getId() - it1.getId()));
        // The adapter keeps this sorted list itself, so adapter positions index into it directly.
        adapter = new RecentUserAdapter(recentList);//passing list of user to be shown in recent list
        recyclerView.setAdapter(adapter);
    }

    /**
     * Receives the bundles built by PlayAgainClickListener; while it is null, play clicks do
     * nothing.
     */
    private RecentMatchFragment.RecentMatchListener listener;

    public void setListener(RecentMatchFragment.RecentMatchListener l) {
        listener = l;
    }


    public class RecentUserAdapter extends RecyclerView.Adapter<RecentUserAdapter.UserViewHolder> {

        private List<UserRecentInfo> items;

        /**
         * One gate shared by all rows. It is cleared when a token fetch or request starts. It is
         * set back when the token task completes and again when the server responds. Between those
         * points a click only shows "Please wait...".
         */
        private boolean canSendRequest = true;

        public class AddFavoriteClickListener implements View.OnClickListener {
            private UserRecentInfo info;
            private int position;

            /**
             * Keeps the position at bind time; onClick reads the row's item from items at that
             * position again.
             */
            public AddFavoriteClickListener(UserRecentInfo item, int pos) {
                info = item;
                position = pos;
            }

            @Override
            public void onClick(View v) {
                try {
                    // Both the Firebase user and its uid must be present; otherwise the user is
                    // asked to log in and nothing else runs.
                    if (ServerHelper.getInstance().getCurrentFirebaseUser() != null && ServerHelper.getInstance().getCurrentUid() != null) {
                        if (!canSendRequest) {
                            Toast.makeText(MyApp.getAppContext(), "Please wait...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ArrayList<UserRecentInfo> recentInfoList = PrefsManager.getInstance().getRecentList("uidreceklistkey");
                        final UserRecentInfo recentInfo = items.get(position);
                        // A row without a uid or name stops the click with only a debug log.
                        if (recentInfo == null || recentInfo.getuId() == null || recentInfo.getuId().isEmpty() ||
                                recentInfo.getName() == null || recentInfo.getName().isEmpty()) {
                            Log.d(TAG, "onClick: current user have some problem!!!");
                            return;
                        }
                        ArrayList<UserRecentInfo> favList = PrefsManager
                                .getInstance().
                                        getRecentList("uidfavoritelistkeybhbdh");
                        // A stored favorite with this uid and status 7, 6 or 5 stops the request
                        // with the matching toast; any other status lets the checks go on.
                        for (UserRecentInfo it : favList) {
                            if (Objects.equals(it.getuId(), recentInfo.getuId())) {
                                if (it.getStatus() == 7) {
                                    Toast.makeText(MyApp.getAppContext(), "Blocked...", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (it.getStatus() == 6) {
                                    Toast.makeText(MyApp.getAppContext(), "Rejected...", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (it.getStatus() == 5) {
                                    if (getContext() != null)
                                        Toast.makeText(MyApp.getAppContext(), "Already added to favorite", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        // A request is sent only for a uid found in the stored recent list and
                        // found in no friend relation, neither as uId nor as reqId.
                        boolean sendRequest = false;
                        for (UserRecentInfo it : recentInfoList) {
                            if (it != null && Objects.equals(it.getuId(), recentInfo.getuId())) {
                                sendRequest = true;
                                break;
                            }
                        }
                        ArrayList<UserFriendRelationInfo> falals = PrefsManager
                                .getInstance(MyApp.getAppContext()).
                                        getFriendList("friensfcslistbbhdkey");
                        for (UserFriendRelationInfo fnl : falals) {
                            if (fnl != null && (Objects.equals(fnl.getReqId(), recentInfo.getuId()) ||
                                    Objects.equals(fnl.getuId(), recentInfo.getuId()))) {
                                sendRequest = false;
                                break;
                            }
                        }
                        // This runs after the membership checks, so once more than 20 relations
                        // are stored, for example 21, any click that gets this far shows the limit
                        // toast.
                        if (falals.size() > 20) {
                            if (getContext() != null)
                                Toast.makeText(MyApp.getAppContext(), "Only 20 friends are allowed at this time", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (sendRequest) {
                            // Cleared before the asynchronous token fetch; onComplete sets it back
                            // whether or not the fetch succeeded.
                            canSendRequest = false;
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(@NonNull Task<String> tokenTask) {
                                    canSendRequest = true;
                                    if (tokenTask.isSuccessful() && recentInfo != null) {
                                        Log.d(TAG, "onClick: FirebaseMessaging.gettoken success");
                                        // The sender's own FCM token, which is passed on to
                                        // sendAddFavoriteRequest as deviceToken.
                                        final String deviceToken = tokenTask.getResult();
                                        // Looks up the receiver's token in Firestore; the callback
                                        // then builds and sends the request with both tokens.
                                        requestNotificationToken(recentInfo.getuId(), new ResultCallback2<String>() {
                                            @Override
                                            public void onReceived(String token) {
                                                sendRequestWithToken(recentInfo, deviceToken, token);
                                            }
                                        });
                                    } else {
                                        if (getContext() != null)
                                            Toast.makeText(MyApp.getAppContext(), "Error Occured!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            // Reached when the uid is missing from the recent list or already
                            // appears in a friend relation.
                            if (getContext() != null)
                                Toast.makeText(MyApp.getAppContext(), "Already added to favorite or not found!", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(MyApp.getAppContext(), "Please login first!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    String msg = "MyClickAddToFavorite: " + e.getMessage();
                    ErrorReporter.getInstance().logError(TAG, msg);
                }
            }

            /**
             * Reorders the arguments into sendAddFavoriteRequest's order: receiver info, receiver
             * token, bound row position, sender token.
             */
            private void sendRequestWithToken(UserRecentInfo recentInfo, String deviceToken, String token) {
                sendAddFavoriteRequest(recentInfo, token, position, deviceToken);
            }
        }

        /**
         * Re-opens the gate first, whatever the response holds. "success" is read through its
         * string form, so the number 1 and the string "1" both give 1. Any value above 0 stores
         * the receiver in the favorite and friend lists, using the same map that was sent. A
         * response without "success" is only logged. Non-JSON text or a non-numeric value ends in
         * the catch and is reported.
         */
        private void handleAddFavoriteResponse(HashMap map, String response) {
            try {
                canSendRequest = true;
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success")) {
                    dismissProgressDialog();
                    int success = Integer.parseInt("" + jsonObject.get("success"));
                    if (success > 0) {
                        Log.i(TAG, "observer: success" + success);
                        Toast.makeText(MyApp.getAppContext(), "Added to favorite", Toast.LENGTH_SHORT).show();
                        addToFavorite(map);
                        addToFavFriendList(map, getContext());
                    } else {
                        Log.i(TAG, "onChanged: not success::" + success);
                        Toast.makeText(MyApp.getAppContext(), "couldn't added to favorite", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dismissProgressDialog();
                    String msg = jsonObject.toString();
                    Log.i(TAG, "sendNotification:onChange::" + msg);
                }
            } catch (Exception e) {
                String msg = "runAddToFavoriteTask: Exception:" + e.getMessage();
                ErrorReporter.getInstance().logError(TAG, msg);
            }
        }

        /**
         * Builds the request payload. "su", "sn" and "sp" describe the sender, and "ru", "rn" and
         * "rp" describe the receiver, next to the type, title and body. The sender uid comes from
         * ServerLogInHelper's FirebaseAuth; without one, the method returns before the gate is
         * cleared. handleAddFavoriteResponse later reads the receiver keys back from this same
         * map.
         */
        private void sendAddFavoriteRequest(UserRecentInfo recentInfo, String token, int position, String deviceToken) {
            Log.d(TAG, "runAddToFavoriteTask: ");
            HashMap<String, String> data = new HashMap<>();
            MyUserFireStore mySelf = PreferenceStore.getInstance().getUserFirestore();
            ServerLogInHelper loginHelper = ServerLogInHelper.instance;
            FirebaseAuth auth;
            String uid;
            // auth is assigned inside the condition only when loginHelper is non-null, and is then
            // reused to read the uid.
            if (loginHelper != null && (auth = loginHelper.getAuth()).getCurrentUser() != null) {
                uid = auth.getCurrentUser().getUid();
            } else {
                uid = "";
            }
            if (uid.isEmpty()) {
                Log.d(TAG, "runAddToFavoriteTask: sender uid is empty");
                return;
            }
            // NOTIFYTYPE set to ADDTOFAV marks the payload as an add-to-favorite request for the
            // side that receives it.
            data.put(NOTIFYTYPE, ADDTOFAV);
            data.put("su", uid);
            data.put("sn", mySelf.getN());
            data.put("sp", AppHelper.getAvatar(mySelf));
            data.put("ru", recentInfo.getuId());
            data.put("rn", recentInfo.getName());
            data.put("rp", recentInfo.getPhotoUrl());
            data.put("title", mySelf.getN() + ", sent Add To favorite request");
            data.put("body", "please add me as favorite player");
            canSendRequest = false;
            // Publishes the receiver token in HomeFragment's static field before the request goes
            // out.
            HomeFragment.receiverToken = token;
            // The builder is created with the receiver's token; its response callback passes the
            // sent payload together with the response text.
            HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder(token);
            httpRequestBuilder.setPayload(data);
            httpRequestBuilder.send(response -> handleAddFavoriteResponse(data, response));
        }

        public RecentUserAdapter(List<UserRecentInfo> items) {
            this.items = items;
        }


        @Override
        public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
            UserRecentInfo item = items.get(position);
            holder.nameView.setText(item.getName());
            ImageLoader.loadAvatar(MyApp.getAppContext(), holder.photoView, item.getPhotoUrl());
            holder.playAgainButton.setVisibility(View.GONE);
            holder.playAgainButton.setOnClickListener(new PlayAgainClickListener(item, position));
            holder.addFavoriteButton.setOnClickListener(new AddFavoriteClickListener(item, position));
        }


        @NonNull
        @Override
        public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.recentuserrecycleritem, parent, false);
            return new UserViewHolder(itemView);
        }

        /**
         * Delegates the Firestore lookup of the receiver's FCM token to AppHelper; the callback
         * gets the token.
         */
        public void requestNotificationToken(String receiverUid, ResultCallback2<String> callback) {
            AppHelper.getFcmTokenFromFirestore(receiverUid, callback);
        }


        @Override
        public int getItemCount() {
            // Shows at most 40 rows; with the list sorted by descending id, 55 stored entries show
            // the 40 highest ids.
            return Math.min(items.size(), 40);
        }

        public class UserViewHolder extends RecyclerView.ViewHolder {
            public Button playAgainButton;
            public Button addFavoriteButton;
            public ImageView photoView;
            public TextView nameView;

            /**
             * Binds the row views once per holder so that onBindViewHolder only sets their
             * contents.
             */
            public UserViewHolder(View itemView) {
                super(itemView);
                photoView = itemView.findViewById(R.id.dp_recent_image);
                nameView = itemView.findViewById(R.id.name_recent_textview);
                addFavoriteButton = itemView.findViewById(R.id.addFavorite_recent_user_item);
                playAgainButton = itemView.findViewById(R.id.playAgain_recent_user_item);
            }
        }

        public class PlayAgainClickListener implements View.OnClickListener {
            private UserRecentInfo info;
            private int position;

            public PlayAgainClickListener(UserRecentInfo item, int pos) {
                info = item;
                position = pos;
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("getopponentidifavailable", info.getuId());
                    bundle.putString("getopponentNameif", info.getName());
                    bundle.putString("isFriends", String.valueOf(false));
                    // "sn" is only added when PreferenceStore.instance already exists.
                    if (PreferenceStore.instance != null) {
                        bundle.putString("sn", PreferenceStore.instance.getUserFirestore().getN());
                    }
                    bundle.putString("israndomplaymode", String.valueOf(false));
                    bundle.putString("gameTypeMode", String.valueOf(5));

                    listener.onPlay(bundle);
                }
            }
        }


    }
}
