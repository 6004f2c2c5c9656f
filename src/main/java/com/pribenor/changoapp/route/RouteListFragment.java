/*
 * Shows a list of routes in one of four modes picked by the static requestForDisplayList, which
 * comes from the fragment arguments. In online mode, routes are downloaded from the server 20 at a
 * time and appended as the list scrolls. In the three local modes, routes of type "myRoute",
 * "recRoute" or "navigationRoute" are read from DataAccessLayer. Tapping an online row reports it
 * to the host activity through OnRouteSelectedListener. Tapping a local row stores it in the
 * static routeId and routeDef fields and opens CustomDialogFragment, whose buttons act on that
 * stored route and report back through the host's OnDialogEventListener. Uploading a route already
 * marked as uploaded first asks the server whether it is customizable; the answer comes back
 * through processResponse, which then calls uploadRoute.
 */
package com.pribenor.changoapp.route;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.CommonBaseFragment;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.ApiClient;
import com.pribenor.changoapp.web.MobileRouteResponse;
import com.pribenor.changoapp.web.WebManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RouteListFragment extends CommonBaseFragment {

    private ListView listOfRoutes;
    private RouteListAdapter listAdapter;
    /**
     * Every page of downloaded routes is appended here. Its size is the offset for the next
     * download, so it must be cleared before downloads can start again from the first route.
     */
    private List<Route> routeList = new ArrayList<Route>();
    /**
     * Local routes for the current mode, replaced by a fresh query on each refreshListView.
     */
    private List<MobileRoute> routeDbList;
    /**
     * Page size for online downloads; each request asks for this many routes starting at
     * routeList.size().
     */
    private final int NO_OF_ROUTES = 20;
    /**
     * The host activity, cast in onAttach; it must implement OnRouteSelectedListener.
     */
    private OnRouteSelectedListener mCallback;
    private RouteListOnlineAdapter onLineListAdapter;
    /**
     * Inflated once and reused on later onCreateView calls, which works because the instance is
     * retained.
     */
    private View view;
    private CustomDialogFragment routeClickDialog;
    /**
     * Raised by one each time the route dialog is opened; saved and restored under the key
     * "level".
     */
    private int mStackLevel = 0;
    /**
     * Static, so every instance and the nested dialog share it; onCreate and onResume reset it
     * from this fragment's arguments.
     */
    static int requestForDisplayList;
    /**
     * Static so CustomDialogFragment can read them; set when a local row is tapped, and read by
     * the dialog buttons, uploadRoute and isRoutePublished.
     */
    protected static Integer routeId;
    /**
     * Request code given to setTargetFragment when the route dialog is shown.
     */
    public static final int DIALOG_FRAGMENT = 1;
    /**
     * Request ids passed to WebManager and matched in processResponse; they are kept apart from
     * the mode values, which processResponse ignores.
     */
    private static int DELETE_FROM_USER_ROUTE = 100;
    private static final int REQUEST_FOR_PUBLISHED_ROUTES = 101;
    /**
     * Position of the last tapped or auto-selected row. It survives recreation through
     * onSaveInstanceState and is re-checked after each adapter rebuild.
     */
    private int currentSelectedItem;
    private boolean isPublished;// whether the server reported the route last asked about as customizable
    protected static MobileRoute routeDef;
    /* The footer view layout */
    protected View footerView;
    protected boolean loading;
    protected static final int PAGESIZE = 30;
    /* Text View in the footer */
    protected TextView textViewDisplaying;

    /**
     * Implemented by the host activity. In the large layout it receives a null route when there is
     * nothing to show.
     */
    public interface OnRouteSelectedListener {
        public void onRouteSelected(int position, Route route);
    }

    /**
     * setRetainInstance keeps this object across configuration changes, so the cached view and
     * lists survive; only mStackLevel and the selected row are read back from the bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (savedInstanceState != null) {
            mStackLevel = savedInstanceState.getInt("level");
            currentSelectedItem = savedInstanceState.getInt("currentSelectedRoute");
        }
        if (getArguments() != null) {
            requestForDisplayList = getArguments().getInt(ToursBottomTabActivity.REQUEST_FOR_DISPLAY_LIST);
        }
    }

    public RouteListFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the list only on the first call; later calls return the same cached view with its
     * listeners and adapter intact.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (view == null) {
            view = init(inflater, container, savedInstanceState, R.layout.navigate_list);
            setListOfRoutes((ListView) view.findViewById(R.id.listOfRoutes));
            // A cache color hint of 0 means transparent, so list rows draw on the tab background.
            getListOfRoutes().setCacheColorHint(0);
            //to make the background color of tab the same on scrolling of listView items
            getListOfRoutes().setScrollingCacheEnabled(false);
            getListOfRoutes().requestFocus(0);
            getListOfRoutes().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            getListOfRoutes().setSelector(R.drawable.list_selector_on_top);
            getListOfRoutes().setItemsCanFocus(true);
            getListOfRoutes().setOnItemClickListener(onItemClickListener);
            getListOfRoutes().setOnScrollListener(endlessScrollListener);
        }
        return view;
    }

    /**
     * Fetches the next page only in online mode and only once the first adapter exists, so the
     * first page always comes from refreshListView.
     */
    EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if (getAdapter() != null && requestForDisplayList == ToursBottomTabActivity.ROUTE_NESTEDTAB_ACTIVITY) {
                downloadRoutes(false);
            }
        }
    };

    /**
     * Online rows go straight to the host, but a row whose routeId is 0 is ignored. In the three
     * local modes, the dialog is requested and the tapped route is stored in the static fields
     * before control returns, so it is set by the time any dialog button can be pressed.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int routePos, long id) {
            currentSelectedItem = routePos;
            getListOfRoutes().setItemChecked(routePos, true);
            if (requestForDisplayList == ToursBottomTabActivity.ROUTE_NESTEDTAB_ACTIVITY) {
                if (((Route) adapter.getItemAtPosition(routePos)).getRouteId() != 0) {
                    mCallback.onRouteSelected(routePos,
                            (Route) adapter.getItemAtPosition(routePos));
                }
            } else if (requestForDisplayList == ToursBottomTabActivity.MY_ROUTE_NESTEDTAB_ACTIVITY) {
                showMyRouteListDialog();
                routeId = ((MobileRoute) adapter.getItemAtPosition(routePos)).getRouteId();
                routeDef = ((MobileRoute) adapter.getItemAtPosition(routePos));
            } else if (requestForDisplayList == ToursBottomTabActivity.REC_ROUTE_NESTEDTAB_ACTIVITY) {
                showMyRouteListDialog();
                routeId = ((MobileRoute) adapter.getItemAtPosition(routePos)).getRouteId();
                routeDef = ((MobileRoute) adapter.getItemAtPosition(routePos));
            } else if (requestForDisplayList == ToursBottomTabActivity.NAVIGATION_ROUTE_NESTEDTAB_ACTIVITY) {
                showMyRouteListDialog();
                routeId = ((MobileRoute) adapter.getItemAtPosition(routePos)).getRouteId();
                routeDef = ((MobileRoute) adapter.getItemAtPosition(routePos));
            }

        }
    };

    /**
     * Before onCreateView there is no list view yet, so only the local adapter is prepared. In
     * online mode nothing happens without a network; with one, the next page after the routes
     * already held is requested. In local modes a null query result leaves the current adapter in
     * place.
     */
    public void refreshListView() {
        if (getListOfRoutes() == null) {
            populateDataBaseListView();
        } else if (requestForDisplayList == ToursBottomTabActivity.ROUTE_NESTEDTAB_ACTIVITY) {
            if (Utils.isNetworkAvailable(getActivity())) {
                view.findViewById(R.id.no_routes_text).setVisibility(View.GONE);
                // The blocking progress bar is shown only for the first page, while routeList is
                // still empty.
                downloadRoutes(routeList.size() == 0);
            }
        } else if (requestForDisplayList == ToursBottomTabActivity.MY_ROUTE_NESTEDTAB_ACTIVITY) {
            List<MobileRoute> route = DataAccessLayer.getInstance().getRoutesByType("myRoute");
            if (route != null) {
                routeDbList = new ArrayList<MobileRoute>();
                routeDbList = route;
                populateDataBaseListView();
            }
        } else if (requestForDisplayList == ToursBottomTabActivity.REC_ROUTE_NESTEDTAB_ACTIVITY) {
            List<MobileRoute> route = DataAccessLayer.getInstance().getRoutesByType("recRoute");
            if (route != null) {
                routeDbList = new ArrayList<MobileRoute>();
                routeDbList = route;
                populateDataBaseListView();
            }
        } else if (requestForDisplayList == ToursBottomTabActivity.NAVIGATION_ROUTE_NESTEDTAB_ACTIVITY) {
            List<MobileRoute> route = DataAccessLayer.getInstance().getRoutesByType("navigationRoute");
            if (route != null) {
                routeDbList = new ArrayList<MobileRoute>();
                routeDbList = route;
                populateDataBaseListView();
            }
        }
    }

    /**
     * Language and user id come from the session. The offset is the number of routes already held;
     * for example, with 40 held the request asks for 20 routes from offset 40. Success and failure
     * both end in consumeApiData, and failure passes null so the server-unavailable text is shown.
     */
    private void downloadRoutes(boolean showaProgressBar) {
        String lang = new SessionManager(getActivity()).getLANGUAGE_ABBREVIATION();
        int userId = new SessionManager(getActivity()).getUserId();
        ApiClient.getTwitchTvApiClient(getActivity().getParent(), showaProgressBar).getRoutes(lang, NO_OF_ROUTES, routeList.size(), userId,
                new Callback<List<Route>>() {
                    @Override
                    public void success(List<Route> routes, Response response) {
                        consumeApiData(routes);
                        CommonBaseActivity.dismissLoadingDialog(true);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        consumeApiData(null);
                        CommonBaseActivity.dismissLoadingDialog(false);
                    }
                });
    }

    /**
     * The keys must match those read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level", mStackLevel);
        outState.putInt("currentSelectedRoute", currentSelectedItem);
    }

    /**
     * The mode is read again because another instance may have overwritten the shared static. In
     * online mode with no network, the list is hidden and a no-internet message shown;
     * refreshListView then downloads nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            requestForDisplayList = getArguments().getInt(ToursBottomTabActivity.REQUEST_FOR_DISPLAY_LIST);
        }
        if (requestForDisplayList == ToursBottomTabActivity.ROUTE_NESTEDTAB_ACTIVITY && !Utils.isNetworkAvailable(getActivity())) {
            if (routeList != null) {
                view.findViewById(R.id.listOfRoutes).setVisibility(View.GONE);
            }
            TextView textView = (TextView) view.findViewById(R.id.no_routes_text);
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.internet_not_available));
        }
        refreshListView();
    }

    /**
     * Handles answers to WebManager requests that name this fragment. Null responses and reqIds
     * equal to the online or my-route mode values are dropped, and any exception is printed and
     * swallowed.
     */
    @Override
    public <T> void processResponse(T response, int reqId) {
        try {
            if (response != null && reqId != ToursBottomTabActivity.ROUTE_NESTEDTAB_ACTIVITY
                    && reqId != ToursBottomTabActivity.MY_ROUTE_NESTEDTAB_ACTIVITY) {
                if (reqId == DELETE_FROM_USER_ROUTE) {
                    // A failed delete shows the server's message; a successful one shows nothing.
                    if (response != null && response instanceof MobileRouteResponse) {
                        MobileRouteResponse userResponse = (MobileRouteResponse) response;
                        if (!userResponse.isSuccess()) {
                            Toast.makeText(getActivity(), userResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (reqId == REQUEST_FOR_PUBLISHED_ROUTES) {
                    if (response instanceof MobileRouteResponse) {
                        MobileRouteResponse userResponse = (MobileRouteResponse) response;
                        boolean success = userResponse.isSuccess();
                        // The route counts as customizable only if the call succeeded and the
                        // message matches either of two accepted texts, ignoring case. Otherwise a
                        // pending-approval toast is shown and no upload happens.
                        boolean isEdit_table = userResponse.getMessage().equalsIgnoreCase("Customizable");
                        boolean isCustomizable = userResponse.getMessage().equalsIgnoreCase("Настраиваемый");
                        isPublished = (success && isEdit_table) || (success && isCustomizable);
                        if (!isPublished) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.pending_approval),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            uploadRoute();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results that arrive after the fragment is detached, or while the parent activity is
     * finishing, are dropped. Otherwise the page is appended and the adapter rebuilt.
     */
    private void consumeApiData(List<Route> response) {
        if (getActivity() != null && getActivity().getParent() != null && !getActivity().getParent().isFinishing()) {
            if (response != null) {
                view.findViewById(R.id.listOfRoutes).setVisibility(View.VISIBLE);
                routeList.addAll(response);
                populateListView();
                // This checks the total held, not the page just received. An empty page after
                // earlier pages still takes this branch, and the empty-list text appears only when
                // no routes were ever received.
                if (routeList.size() > 0) {
                    if (currentSelectedItem < routeList.size()) {
                        Route mobileRoute = routeList.get(currentSelectedItem);
                        // In the large layout the list sits next to a detail pane, so the
                        // remembered row is selected automatically if it is in range and has a
                        // nonzero routeId.
                        if (getActivity() != null && getActivity().getParent().getResources().getBoolean(R.bool.large_layout)) {
                            if (mobileRoute.getRouteId() != 0) {
                                getListOfRoutes().setItemChecked(currentSelectedItem, true);
                                mCallback.onRouteSelected(currentSelectedItem, mobileRoute);
                            }
                        }
                    }
                } else {
                    if (getActivity() != null && getActivity().getParent().getResources().getBoolean(R.bool.large_layout)) {
                        mCallback.onRouteSelected(currentSelectedItem, null);
                    }
                    TextView textView = (TextView) view.findViewById(R.id.no_routes_text);
                    textView.setVisibility(View.VISIBLE);
                    // Tapping the link switches the tab activity two parents up to tab 1.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            ((ChangoMainTabActivtiy) getActivity().getParent().getParent()).setTabPosition(1);
                        }
                    };
                    SpannableString ss = new SpannableString(getString(R.string.routes_not_available));
                    setSpanOfLink(ss, getResources().getString(R.string.find_your_tour_for_link), clickableSpan);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(ss);
                }
            } else {
                // A null response means the request failed; the host clears its detail pane in the
                // large layout and a server-unavailable text is shown.
                if (getActivity() != null && getActivity().getParent().getResources().getBoolean(R.bool.large_layout)) {
                    mCallback.onRouteSelected(currentSelectedItem, null);
                }
                TextView textView = (TextView) view.findViewById(R.id.no_routes_text);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.server_not_available));
            }
        }
    }

    /**
     * Makes the first occurrence of link inside ss clickable, so the link text must occur in the
     * message. For example, with the text "No routes. Find your tour" and link "Find your tour",
     * start is 11 and end is 11 + 14 = 25.
     */
    private void setSpanOfLink(SpannableString ss, String link, ClickableSpan clickableSpan) {
        String text = ss.toString();
        int start = text.indexOf(link);
        int end = start + link.length();
        ss.setSpan(clickableSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Reached when the server reports the route as customizable. The route is marked as uploaded
     * and saved locally before the user is asked, and it is sent through WebManager only when the
     * user confirms.
     */
    public void uploadRoute() {
        routeDef.setIsUploaded(1);
        DataAccessLayer.getInstance().updateRoute(routeDef);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity().getParent(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.route_already_uploaded);
        builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (getActivity() != null) {
                    WebManager.getInstance().uploadRoute(getActivity().getParent(), routeDef, getActivity());
                }
            }
        });
        builder.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * A new adapter is built over the whole routeList after each page. Restoring the scroll
     * listener's saved state keeps the list from jumping to the top when rows are appended.
     */
    private void populateListView() {
        if (routeList != null && getActivity() != null) {
            setAdapter(new RouteListOnlineAdapter(getActivity(), R.layout.nested_route_list_view_item, routeList));
            if (getListOfRoutes() != null) {
                getListOfRoutes().setAdapter(onLineListAdapter);
                getListOfRoutes().onRestoreInstanceState(endlessScrollListener.getOnSaveInstanceState());
                // Position 0 is never re-checked here, so a first-row selection is not restored by
                // this step.
                if (currentSelectedItem != 0) {
                    getListOfRoutes().setItemChecked(currentSelectedItem, true);
                    getListOfRoutes().setSelection(currentSelectedItem);
                }
            }
        }
    }

    public void isRoutePublished() { // to check edit table
        // Sends the route's server id, not its local id; the answer arrives in processResponse
        // under REQUEST_FOR_PUBLISHED_ROUTES.
        WebManager.getInstance().isRouteEditable(getActivity(), REQUEST_FOR_PUBLISHED_ROUTES, routeDef.getServerRouteId(), this, false);
    }

    /**
     * Gives the adapter the current mode along with the local routes, then restores the remembered
     * selection the same way populateListView does.
     */
    private void populateDataBaseListView() {
        if (routeDbList != null && getActivity() != null) {
            listAdapter = new RouteListAdapter(getActivity(), R.layout.nested_route_list_view_item, routeDbList, requestForDisplayList);
            listAdapter.notifyDataSetChanged();
            if (getListOfRoutes() != null) {
                getListOfRoutes().setAdapter(listAdapter);
                if (currentSelectedItem != 0) {
                    getListOfRoutes().setItemChecked(currentSelectedItem, true);
                    getListOfRoutes().setSelection(currentSelectedItem);
                }
            }
        }
    }

    /**
     * Looks the route up by local id; an id with no stored route does nothing.
     */
    public void deleteRoute(int routeId) {
        MobileRoute route = DataAccessLayer.getInstance().getRoute(routeId);
        if (route != null) {
            DataAccessLayer.getInstance().deleteRoute(route);
        }
    }

    /**
     * Does nothing when detached. The dialog is shown under the tag "dialog", with this fragment
     * as its target.
     */
    public void showMyRouteListDialog() {
        if (getActivity() != null) {
            mStackLevel++;
            routeClickDialog = CustomDialogFragment.newInstance(123);
            routeClickDialog.setTargetFragment(this, DIALOG_FRAGMENT);
            // Look up any dialog already shown under the same tag
            CustomDialogFragment prev = (CustomDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            routeClickDialog.show(getFragmentManager().beginTransaction(), "dialog");
        }
    }

    /**
     * Static nested dialog, so it reaches the tapped route and the mode only through the outer
     * class's static fields.
     */
    @SuppressLint("ValidFragment")
    public static class CustomDialogFragment extends DialogFragment {

        /**
         * The host activity, which must also implement OnDialogEventListener.
         */
        OnDialogEventListener mCallback;
        RouteListFragment routeListFragment;

        /**
         * The dialog calls onEventExecuted after it uploads, moves or deletes a route,
         * onRouteDeleted after a delete from the my-route list, and isRoutePublished when an
         * already uploaded route is uploaded again.
         */
        public interface OnDialogEventListener {
            public void onEventExecuted();

            public void onRouteDeleted(int routeId);

            public void isRoutePublished();
        };

        /**
         * Create a new instance of CustomDialogFragment, providing "num"
         * as an argument.
         */
        public static CustomDialogFragment newInstance(int num) {
            CustomDialogFragment frag = new CustomDialogFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            frag.setArguments(args);
            return frag;
        }

        /**
         * Fails immediately if the host does not implement OnDialogEventListener, rather than
         * failing on the first button press.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                mCallback = (OnDialogEventListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
            }
        }

        /**
         * The dialog is built on the parent activity's context, with no title, a transparent
         * background and no cancel on outside touch. While detached it returns null.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog;

            if (getActivity() != null) {
                dialog = new Dialog(getActivity().getParent());
                dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                dialog.setContentView(R.layout.my_route_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);

                Button uploadBtn = (Button) dialog.findViewById(R.id.upload_route_button);
                Button editBtn = (Button) dialog.findViewById(R.id.edit_route_button);
                Button navigateBtn = (Button) dialog.findViewById(R.id.navigate_route_button);
                Button removeRouteBtn = (Button) dialog.findViewById(R.id.remove_route_FromNavigation_button);
                Button addRouteToNaigationBtn = (Button) dialog.findViewById(R.id.add_route_ToNavigation_button);
                Button cancelButt = (Button) dialog.findViewById(R.id.cancel_button);

                // When there is no network, only an alert is shown. A route already marked
                // uploaded goes through the server check via the host; any other route is uploaded
                // directly and the host notified.
                uploadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!Utils.isNetworkAvailable(getActivity().getParent())) {
                            Utils.showAlertDialog(getActivity().getParent(), getResources().getString(R.string.no_internet_connection));
                        } else {
                            FragmentActivity activity = getActivity();
                            if (routeDef.getIsUploaded() == 1) {
                                mCallback.isRoutePublished();
                            } else {
                                WebManager.getInstance().uploadRoute(dialog.getContext(), routeDef, activity);
                                mCallback.onEventExecuted();
                            }
                        }
                    }
                });

                // Records whether the route came from "myRoute" or "recRoute" in from, so remove
                // can restore it. Then the route is retyped as a navigation route and saved.
                addRouteToNaigationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (routeDef.getType().equals("myRoute")) {
                            routeDef.setFrom("myRoute");
                        }
                        if (routeDef.getType().equals("recRoute")) {
                            routeDef.setFrom("recRoute");
                        }
                        routeDef.setType("navigationRoute");
                        DataAccessLayer.getInstance().updateRoute(routeDef);
                        mCallback.onEventExecuted();
                    }
                });

                cancelButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Opens the point-of-interest list for the stored routeId, started from the parent
                // activity.
                editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent routeDetail = new Intent(getActivity().getParent(), ListOfPOIActivity.class);
                        routeDetail.putExtra("routeId", routeId);
                        getActivity().getParent().startActivity(routeDetail);
                        getActivity().getParent().overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
                    }
                });

                Button deleteBtn = (Button) dialog.findViewById(R.id.delete_route_button);
                // Asks for confirmation first; only a yes deletes the stored route locally and
                // notifies the host.
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AlertDialog.Builder ad;
                        ad = new AlertDialog.Builder(getActivity().getParent(), AlertDialog.THEME_HOLO_LIGHT);
                        ad.setMessage(getString(R.string.route_delete_warning));
                        ad.setNegativeButton(getString(R.string.no_label), null);
                        ad.setPositiveButton(getString(R.string.yes_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataAccessLayer.getInstance().deleteRoute(routeDef);
                                mCallback.onEventExecuted();
                                // The host is told of a deletion only from the my-route list,
                                // and is given the local routeId.
                                if (requestForDisplayList == ToursBottomTabActivity.MY_ROUTE_NESTEDTAB_ACTIVITY) {
                                    mCallback.onRouteDeleted(routeDef.getRouteId());
                                }
                            }
                        });
                        ad.show();
                    }
                });

                Button detailsBtn = (Button) dialog.findViewById(R.id.routeDetails_button);
                // Opens the offline details screen for the stored routeId.
                detailsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent navigatePage = new Intent(getActivity().getParent(), OfflineRouteDetailsActivity.class);
                        navigatePage.putExtra("routeId", routeId);
                        getActivity().getParent().startActivity(navigatePage);
                        getActivity().getParent().overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
                    }
                });

                // Starts navigation of the stored routeId from the parent activity.
                navigateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent navigatePage = new Intent(getActivity().getParent(), NavigatePageActivity.class);
                        navigatePage.putExtra("routeId", routeId);
                        getActivity().getParent().startActivity(navigatePage);
                        getActivity().getParent().overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
                    }
                });

                // Restores the type saved in from when the route was added to navigation; any
                // other from value leaves the type as it was. The route is saved either way.
                removeRouteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (routeDef.getFrom().equals("recRoute")) {
                            routeDef.setType("recRoute");
                        }
                        if (routeDef.getFrom().equals("myRoute")) {
                            routeDef.setType("myRoute");
                        }
                        DataAccessLayer.getInstance().updateRoute(routeDef);
                        mCallback.onEventExecuted();
                    }
                });
                // Hides buttons per mode. My-route keeps delete, details, navigate and cancel;
                // rec-route hides only remove; navigation keeps details, delete, remove and
                // cancel, and registers its own details listener.
                if (requestForDisplayList == ToursBottomTabActivity.MY_ROUTE_NESTEDTAB_ACTIVITY) {
                    editBtn.setVisibility(View.GONE);
                    addRouteToNaigationBtn.setVisibility(View.GONE);
                    removeRouteBtn.setVisibility(View.GONE);
                    uploadBtn.setVisibility(View.GONE);
                } else if (requestForDisplayList == ToursBottomTabActivity.REC_ROUTE_NESTEDTAB_ACTIVITY) {
                    removeRouteBtn.setVisibility(View.GONE);
                } else if (requestForDisplayList == ToursBottomTabActivity.NAVIGATION_ROUTE_NESTEDTAB_ACTIVITY) {
                    editBtn.setVisibility(View.GONE);
                    addRouteToNaigationBtn.setVisibility(View.GONE);
                    navigateBtn.setVisibility(View.GONE);
                    uploadBtn.setVisibility(View.GONE);
                    detailsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            Intent offlineRouteintent = new Intent(getActivity().getParent(), OfflineRouteDetailsActivity.class);
                            offlineRouteintent.putExtra("routeId", routeId);
                            getActivity().getParent().startActivity(offlineRouteintent);

                            getActivity().getParent().overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
                        }
                    });
                }
            } else {
                dialog = null;
            }

            return dialog;
        }

    }

    /**
     * @return the listOfRoutes
     */
    public ListView getListOfRoutes() {
        return listOfRoutes;
    }

    /**
     * @param listOfRoutes the listOfRoutes to set
     */
    public void setListOfRoutes(ListView listOfRoutes) {
        if (listOfRoutes != null) {
            this.listOfRoutes = listOfRoutes;
        }
    }

    /**
     * Fails at attach time if the host does not implement OnRouteSelectedListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnRouteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Stays null until the first online page arrives; the scroll listener checks this before
     * loading more.
     */
    public RouteListOnlineAdapter getAdapter() {
        return onLineListAdapter;
    }

    public void setAdapter(RouteListOnlineAdapter adapter) {
        this.onLineListAdapter = adapter;
    }

}
