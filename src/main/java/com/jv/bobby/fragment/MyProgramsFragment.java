/*
 * Lists the application's shared Programs and supports selecting programs, deleting them by swipe
 * and deleting all selected ones at once. loadPrograms keeps a reference to the application's
 * list. Each resume or refresh goes through rebuildList, which creates the adapter once and
 * afterwards resets the selection and notifies the adapter. rebuildList then clears the selection
 * and fades between the list and an empty-state text. Deletions change the shared list directly,
 * log an analytics event, save programs to file and remove the matching geofences. Tapping a row
 * opens the program's edit step.
 */
package com.jv.bobby.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jv.bobby.R;
import com.jv.bobby.adapter.MyProgramsAdapter;
import com.jv.bobby.activity.BaseActivity;
import com.jv.bobby.activity.HomeActivity;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.Programs;
import com.jv.bobby.utils.Analytics;
import com.jv.bobby.utils.BobbyFiles;
import com.jv.bobby.utils.BobbyLog;
import com.jv.bobby.utils.GeofenceCallback;
import com.jv.bobby.utils.GeofenceManager;
import com.jv.bobby.utils.Navigator;
import com.jv.bobby.utils.ViewFader;
import com.jv.bobby.view.SwipeTouchListener;

import java.util.ArrayList;

public class MyProgramsFragment extends BaseFragment {

    /*
     * Private data
     */

    private RecyclerView.LayoutManager layoutManager;

    private RecyclerView programList;
    private TextView emptyText;

    private MyProgramsAdapter adapter;

    private Programs programs;

    private RelativeLayout listLayout;

    /*
     * Private methods
     */

    private void logDeletion(Program program) {
        if (program != null) {
            // Needs a non-null m_action on the program; the event label comes from its
            // getGALabel().
            Analytics.getInstance().trackEvent("Program", "Delete", program.m_action.getGALabel());
        }
    }


    private void loadPrograms() {
        Bobby bobbyApp = ((Bobby) getActivity().getApplication());
        // This is the same object as the application's list, so removals here change what
        // savePrograms writes.
        programs = bobbyApp.programs;
    }

    private void rebuildList() {

        // The adapter is created only once, and only after programs has been loaded. Later calls
        // reset the selection and redraw the existing adapter.
        if (adapter == null && programs != null) {
            adapter = new MyProgramsAdapter((HomeActivity) getActivity(), programs, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Converts the tapped row view into its adapter position.
                    int position = programList.getChildPosition(v);
                    onProgramClicked(position);
                }
            });
            programList.setAdapter(adapter);
        } else if (adapter != null) {
            adapter.resetSelection();
            adapter.notifyDataSetChanged();
        }

        collapseItems();

        updateEmptyState();
    }

    private void updateEmptyState() {
        // Both views fade over 500 ms, so only one of the list and the empty text is visible.
        if (programs != null && programs.size() > 0) {
            ViewFader.show(programList, true, 500, null);
            ViewFader.hide(emptyText, true, 500, null);
        } else {
            ViewFader.hide(programList, true, 500, null);
            ViewFader.show(emptyText, true, 500, null);
        }
    }

    private void refreshList() {
        rebuildList();
    }

    /*
     * Public methods
     */

    @Override
    public void refresh() {
        super.refresh();

        refreshList();
    }

    public void onProgramClicked(int position) {
        collapseItems();

        // The selection is cleared before the edit screen opens.
        Program program = adapter.getProgram(position);
        Navigator.openAddEventStep2((BaseActivity) getActivity(), true, program, R.anim.translate_right_1, R.anim.translate_right_2);
    }

    public void collapseItems() {
        // Needs the adapter created by rebuildList.
        adapter.clearSelection();
    }

    public void deleteSelected() {

        ArrayList<String> requestIdsToRemove = new ArrayList<>();

        // The loop runs downward so that removing index i does not shift indices it has not
        // checked yet. With rows 1 and 3 selected out of 0 to 4, row 3 is removed first, then row
        // 1.
        for (int i = programs.size() - 1; i >= 0; --i) {
            if (adapter.isSelected(i)) {
                Program program = programs.get(i);
                // The geofence request id is the name of the first point in the program's geo
                // condition, so that list must not be empty.
                requestIdsToRemove.add(program.m_conditionGeo.m_listGeo.get(0).getName());
                this.logDeletion(program);
                programs.remove(i);
            }
        }

        Bobby bobbyApp = (Bobby) getActivity().getApplication();

        ((HomeActivity) getActivity()).updateHeader(0);

        refreshList();

        // Nothing is saved and no geofence is removed unless at least one program was deleted. The
        // callback only logs.
        if (requestIdsToRemove.size() > 0) {
            Log.e("Test", "requestIdsToRemove : " + requestIdsToRemove);
            BobbyFiles.savePrograms(bobbyApp);
            GeofenceManager geofenceManager = GeofenceManager.getInstance();
            geofenceManager.removeGeofences(requestIdsToRemove, new GeofenceCallback() {
                @Override
                public void onComplete() {

                    BobbyLog.debug("confirmDelete finish.");
                }
            });

        }
    }

    public void reload() {
        refreshList();
    }

    /*
     * Life-cycle
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Main view
        View root = inflater.inflate(R.layout.f_my_programs, container, false);

        this.listLayout = (RelativeLayout) root.findViewById(R.id.RelativeLayoutList);


        // List
        programList = (RecyclerView) root.findViewById(R.id.RecyclerViewMyPrograms);
        emptyText = (TextView) root.findViewById(R.id.TextViewEmptyList);

        programList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());

        programList.setLayoutManager(layoutManager);

        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(programList, new SwipeTouchListener.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {
                // Any program row can be swiped.
                return true;
            }

            @Override
            public void onSwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                collapseItems();

                // Positions arrive in descending order, so each removal leaves the positions still
                // to be removed valid.
                for (int position : reverseSortedPositions) {

                    final Program program = programs.get(position);
                    logDeletion(program);
                    GeofenceManager geofenceManager = GeofenceManager.getInstance();
                    // Each swiped program's geofence is removed, with no completion callback.
                    geofenceManager.removeProgramGeofence(program, null);
                    programs.remove(position);
                    adapter.notifyItemRemoved(position);
                }

                // Sauvegarde des programmes
                Bobby bobbyApp = (Bobby) getActivity().getApplication();
                BobbyFiles.savePrograms(bobbyApp);
                refreshList();
                updateEmptyState();
            }

            @Override
            public void onSwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {

                collapseItems();

                for (int position : reverseSortedPositions) {

                    final Program program = programs.get(position);
                    logDeletion(program);
                    GeofenceManager geofenceManager = GeofenceManager.getInstance();
                    geofenceManager.removeProgramGeofence(program, null);
                    programs.remove(position);
                    adapter.notifyItemRemoved(position);
                }

                // Sauvegarde des programmes
                Bobby bobbyApp = (Bobby) getActivity().getApplication();
                BobbyFiles.savePrograms(bobbyApp);
                refreshList();
                updateEmptyState();
            }
        }) {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };

        programList.addOnItemTouchListener(swipeTouchListener);

        // The adapter is not built here; the first refreshList in onResume creates it.
        loadPrograms();

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any selection is dropped when the fragment leaves the screen.
        collapseItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen("MyProgramsFragment");

        refreshList();
    }
}
