/*
 * Shows a list of demo items built from the cue data and runs the chosen demo as a child fragment
 * flow in the cue_demo_flow container, under a single back-stack tag. Clicking an item opens a
 * CUEDemoTriggerFragment; an incoming tone pops any current flow and shows the playback fragment
 * returned by CUEFragmentManager. A back-stack listener hides the toolbar while a flow is showing
 * and resumes tone listening when the flow empties. Permission, mode and listening calls are
 * forwarded to controllers found with SupportFragmentUtils.getListener.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.audio.DemoItems;

import java.util.List;

public class CUEDemoListFragment extends CameraFragment implements CUEDemoTriggerFragment.DemoLoadingListener,
		CUEPermissionController,
		CUEControllerHolder {
	private static final boolean DEBUG = false;
	private static final String TAG = "CUEDemoListFragment";
	private static final String DEMO_FLOW_TAG = "cue-demo";

	private DemoListAdapter mAdapter;
	private RecyclerView mList;
	private CUEPermissionController mPermissionController;
	private CUEControllerHolder mCueControllerHolder;
	private CUEFragmentManager mCUEFragmentManager;

	private View mToolbar;

	private boolean isFlowStarted() {
		// The flow counts as started whenever the child manager holds any fragment.
		return !getChildFragmentManager().getFragments().isEmpty();
	}

	public static CUEDemoListFragment newInstance() {
		return new CUEDemoListFragment();
	}

	private void showFlowFragment(Fragment fragment) {
		// Every flow screen is added under the same tag, so popBackStack with
		// POP_BACK_STACK_INCLUSIVE removes the whole flow at once; commitAllowingStateLoss lets
		// the change go through even after the state is saved.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.cue_demo_flow, fragment, DEMO_FLOW_TAG)
				.addToBackStack(DEMO_FLOW_TAG)
				.commitAllowingStateLoss();
	}

	@Override
	public boolean isRunning() {
		// True only when the fragment under the flow tag is a PlaybackFragment that reports it is
		// running; a trigger screen gives false.
		Fragment playback = getChildFragmentManager().findFragmentByTag(DEMO_FLOW_TAG);
		return playback instanceof PlaybackFragment && ((PlaybackFragment) playback).isRunning();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mCUEFragmentManager = new CUEFragmentManager(getChildFragmentManager(), DEMO_FLOW_TAG);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mPermissionController = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
		mCueControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);

		// Runs on every change to the child back stack: the toolbar is hidden while a flow is
		// showing, and tone listening resumes through the host once the stack is empty.
		getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				boolean started = isFlowStarted();
				mToolbar.setVisibility(started ? View.GONE : View.VISIBLE);
				if (!started) {
					startToneListening();
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		// With no flow, false lets the host handle back; otherwise the press goes to
		// SupportFragmentUtils.handleBackPress with this fragment's own manager.
		if (!isFlowStarted()) {
			return false;
		}
		return SupportFragmentUtils.handleBackPress(requireFragmentManager());
	}

	@Override
	protected void onCUEDataUpdate(CUEData cueData) {
		// The adapter and layout manager are rebuilt on every cue data update.
		List<DemoItems.DemoItem> items = DemoItems.buildDemoItems(cueData);
		mAdapter = new DemoListAdapter(requireContext(), items, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the clicked row view, and that item's type chooses which
				// trigger fragment opens.
				int adapterPosition = mList.getChildAdapterPosition(v);
				Fragment fr = CUEDemoTriggerFragment.newInstance(mAdapter.getItem(adapterPosition).getType());
				showFlowFragment(fr);
			}
		});
		LinearLayoutManager manager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
		mList.setLayoutManager(manager);
		mList.setAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.cue_fragment_demo_list, container, false);
		mList = root.findViewById(R.id.cue_demo_list);
		mToolbar = root.findViewById(R.id.app_bar_container);
		return root;
	}

	@Override
	public void onDemoLoadingFinished(String filename) {

	}

	@Override
	public void onPermissionsAccepted() {
		mPermissionController.onPermissionsAccepted();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sets mode 1 through the host holder each time the fragment starts.
		setMode(1);
	}

	@Override
	public void requestPermissions(String[] permissions) {
		mPermissionController.requestPermissions(permissions);
	}

	@Override
	public void setMode(int mode) {
		mCueControllerHolder.setMode(mode);
	}

	@Override
	public void startToneListening() {
		mCueControllerHolder.startToneListening();
	}

	@Override
	public void stopToneListening() {
		mCueControllerHolder.stopToneListening();
	}

	public void triggerTone(CUETone tone) {
		// Any current flow is popped, its first entry included, before the playback fragment is
		// shown, so a new tone replaces a running demo instead of stacking on it.
		getChildFragmentManager().popBackStack(DEMO_FLOW_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Fragment playback = mCUEFragmentManager.triggerDemoTone(tone);
		showFlowFragment(playback);
	}

	@Override
	protected int getCameraType() {
		return Integer.MIN_VALUE;
	}

	/**
	 * Inflates each row, gives every row the same click listener, and binds the title,
	 * description, icon and person icon of the item at that position from the list it was given.
	 */
	private static class DemoListAdapter extends RecyclerView.Adapter<DemoListAdapter.DemoItemViewHolder> {
		private final LayoutInflater inflater;
		private final View.OnClickListener clickListener;
		private final List<DemoItems.DemoItem> items;

		private DemoListAdapter(Context context, List<DemoItems.DemoItem> items, View.OnClickListener onItemClickListener) {
			this.inflater = LayoutInflater.from(context);
			this.clickListener = onItemClickListener;
			this.items = items;
		}

		DemoItems.DemoItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public DemoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = inflater.inflate(R.layout.cue_li_demo_item, parent, false);
			itemView.setOnClickListener(clickListener);
			return new DemoItemViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(DemoItemViewHolder holder, int position) {
			DemoItems.DemoItem item = items.get(position);
			holder.titleView.setText(item.getTitle());
			holder.descriptionView.setText(item.getDescription());
			holder.iconView.setImageResource(item.getIcon());
			holder.personsView.setImageResource(item.getPersonIcon());
		}

		private static class DemoItemViewHolder extends RecyclerView.ViewHolder {
			private final TextView titleView;
			private final TextView descriptionView;
			private final ImageView iconView;
			private final ImageView personsView;

			DemoItemViewHolder(View itemView) {
				super(itemView);
				titleView = itemView.findViewById(R.id.cue_demo_item_title);
				descriptionView = itemView.findViewById(R.id.cue_demo_item_description);
				iconView = itemView.findViewById(R.id.cue_demo_item_icon);
				personsView = itemView.findViewById(R.id.cue_demo_item_persons);
			}
		}
	}
}
