/*
 * Shows the shared static SMPInfos list in a SlideListView whose rows can be slid open to reveal a
 * delete area. initListSPM builds the list and adapter when onCreateView inflates the layout, and
 * onResume relies on that adapter already existing. A tap stores the row's entry in the static
 * SMPtemp and opens the Detail activity. A long press or a click on the revealed delete area
 * records the row in currpos and opens a confirm dialog that removes the entry from SMPInfos and
 * calls DBUtil.deleteSMPInfo. The inflater is kept static so SlideAdapter can build rows.
 */
package com.evvitor.helloandroid.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitor.helloandroid.DBUtil;
import com.evvitor.helloandroid.SMPInfo;
import com.evvitor.helloandroid.detail.Detail;
import com.syritor.R;
import com.tutk.api.MainHandler;

import java.util.ArrayList;

public class ListSPM extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, SlideView.OnSlideListener {

	private View view;
	/**
	 * Set by a tap before Detail starts and by DelDialog before its prompt; being static, it
	 * outlives this fragment instance.
	 */
	public static SMPInfo SMPtemp;
	public static MainHandler mainHandler = new MainHandler();
	SlideAdapter adapter;
	private SlideView mLastSlideViewWithStatusOn;
	private SlideListView mListView;
	/**
	 * Row index shared by the click handlers and DelDialog; it must be set before DelDialog runs.
	 */
	static int currpos;
	/**
	 * 1 while a row is slid open and 0 otherwise; onResume resets it to 0.
	 */
	private int slideStatus;
	public static LayoutInflater thisinflater;
	static ArrayList<String> alType = new ArrayList<String>();
	public static ArrayList<SMPInfo> SMPInfos = new ArrayList<SMPInfo>();
	Button getaddtest;
	TextView listCntitle;
    private final static String TAG = "ListSPM";
    String[] defaultType = {"SPM", "SPO"};
    
	@Override
	public void onResume() 
	{
		super.onResume();
		slideStatus = 0;
		// Refreshes the rows so that changes made to SMPInfos while the fragment was away are
		// shown.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.main, container, false);
        thisinflater = inflater;
        initListSPM();
		return view;
    }
    
	private void initListSPM()
	{
		// SMPInfos is static, so it is cleared before DBUtil.loadSMPInfoDB is given this fragment,
		// keeping entries from an earlier onCreateView out of the list.
		SMPInfos.clear();

        DBUtil.loadSMPInfoDB(this);
		mListView = (SlideListView) view.findViewById(R.id.list);
		adapter = new SlideAdapter();
    	mListView.setAdapter(adapter);
    	//為mListView 註冊事件處理器
        mListView.setOnItemClickListener(listviewProc);
        // Long presses go to listviewRemove, and taps go to listviewProc rather than to this
        // fragment's own onItemClick.
        mListView.setOnItemLongClickListener(listviewRemove);
        
        listCntitle = (TextView)view.findViewById(R.id.listSPMcnt); 
        adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only logs; initListSPM gives mListView listviewProc as its click listener, not this
		// fragment.
		Log.e(TAG, "onItemClick position=" + position);
	}
	//侦听滑动事件
	@Override
	public void onSlide(View view, int status) {
		// On the first slide no row is remembered yet, so the sliding row itself is recorded and
		// shrunk.
		if (mLastSlideViewWithStatusOn == null) {
			mLastSlideViewWithStatusOn = (SlideView) view;
			mLastSlideViewWithStatusOn.shrink();
		}

		// Closing the previously open row keeps at most one row slid open. E.g. with row 1 open,
		// row 3 slides: row 1 is shrunk, and on status on row 3 becomes the remembered row.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// slide status: 2 = on, 0 = off
		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
			slideStatus = 1;
		}
		if (status == SlideView.SLIDE_STATUS_OFF) {
			Log.d("onSlide", "SLIDE_STATUS_OFF... ");
			slideStatus = 0;
		}
	}
	
	@Override
    public void onClick(View v) {
        if ( v.getId() == R.id.holder ) {
        	// The clicked view is the delete area inside a row, so getPositionForView maps it back
        	// to that row's index in SMPInfos.
        	currpos = mListView.getPositionForView(v);
        	DelDialog();
        }
    }
	
	//Delete data confirm Dialog
	Boolean DelDialog(){
		
		android.app.AlertDialog.Builder mydialog = 
				new AlertDialog.Builder( view.getContext() );
        
    	// Scrolls the row back to 0,0 so it is closed while the dialog is up; getView stored this
    	// slideView on the entry.
    	SMPInfos.get(currpos ).slideView.smoothScrollTo(0, 0);
    	SMPtemp = SMPInfos.get(currpos);
    	mydialog.setTitle( "Delete Message" );
        mydialog.setMessage("The "+ SMPtemp.todevnick() + " will be deleted !" );

        mydialog.setPositiveButton( R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog,int which ){
                        // The removal is guarded by comparing currpos with the list's item count;
                        // the toast below is shown either way.
                        if( currpos <= mListView.getCount() ){
                            // The list is disabled and hidden while the entry is removed and the
                            // adapter refreshed, then shown and enabled again.
                            mListView.setEnabled(false);
                            mListView.setVisibility(View.GONE);
                            mListView.requestLayout();
                            SMPInfos.remove(currpos);
                            // Called after the entry has left SMPInfos, and passed only a context.
                            DBUtil.deleteSMPInfo(view.getContext());
                            adapter.notifyDataSetChanged();
                            mListView.setVisibility(View.VISIBLE);
                            mListView.setEnabled(true);
                        }
                        Toast addmsg = Toast.makeText(view.getContext(),
        						"Device Deleted",
        						Toast.LENGTH_LONG);
                        addmsg.show();
            }
        });

        mydialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            }
        });
        mydialog.show();
		return true;
	}
	
	//Delete data  Dialog
	  private AdapterView.OnItemLongClickListener listviewRemove = new AdapterView.OnItemLongClickListener() {
		  
	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
	             // The long-pressed row becomes currpos; DelDialog always returns true, so the
	             // long press is consumed and no tap follows it.
	             currpos = pos;
	            return DelDialog();
	        }
	    };
	    
	    //ListView item onclick to detail activity
	  private AdapterView.OnItemClickListener listviewProc = new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	        	// The tapped entry goes into the static SMPtemp before Detail starts, since the
	        	// intent carries no extras.
	        	SMPtemp = SMPInfos.get(pos);
	        	android.content.Intent intent = new Intent();
	        	intent.setClass( view.getContext(), Detail.class);
	        	startActivity(intent);
	        }
	    };
	
	    private class SlideAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return SMPInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return SMPInfos.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The position doubles as the row id.
            return id;
        }
        
        @Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Each refresh also sets the list title text again.
			listCntitle.setText("Smart Plug List");
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //slide start
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder;
            // A null convertView means there is no row to recycle: the item layout is wrapped in a
            // new SlideView, and a ViewHolder of its child views is stored as its tag for reuse.
            if (slideView == null) {
                View itemView = thisinflater.inflate(R.layout.listview_item, null);
                slideView = new SlideView( thisinflater.getContext());
                slideView.setContentView(itemView);

                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(ListSPM.this);
                slideView.setTag(holder);
            } else {
                // A recycled row gets its child views from the stored holder, without another
                // findViewById.
                holder = (ViewHolder) slideView.getTag();
            }


            SMPInfo item = SMPInfos.get(position);
            // The entry keeps the row that shows it, so DelDialog can scroll that row shut; shrink
            // closes a recycled row that was left open.
            item.slideView = slideView;
            item.slideView.shrink();
            //slide end

            holder.icon.setImageResource( item.toImgID() );
            holder.subtitle.setText( item.toCurrVStr2()+" "+item.toCurrWStr2() );
            holder.subnickname.setText( item.todevnick() );
            // Every row shares this fragment as its click listener; onClick picks out the delete
            // area by its id.
            holder.deleteHolder.setOnClickListener( ListSPM.this );
            return slideView;

        }


    }

    /**
     * Caches a row's child views, found once through the SlideView that wraps the inflated item
     * layout.
     */
    private static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView subnickname;
        
        public ViewGroup deleteHolder;
        
        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.img);
            subtitle= (TextView) view.findViewById(R.id.subtitle);
            subnickname = (TextView) view.findViewById(R.id.subdevname);
            deleteHolder = (ViewGroup)view.findViewById(R.id.holder);
        }
    }
    
    
}
