/*
 * Shows voice-search results as a paged image grid: handleMean turns the parser's hit count into a
 * page count, speaks it and asks ExActManager for a page, which comes back through ResultHandler
 * into RecomImgAdapter. ItemListener and PagingTouchListener step meanParser's page index on D-pad
 * keys or flings and request pages the same way, and a click submits an ItemClickTask. Each nested
 * helper reaches the fragment through its owner field, which execExDestroy clears, after which
 * ResultHandler ignores every message. onCreate must run before onCreateView, which uses
 * spanCount, resultHandler and itemListener.
 */
package speech.recom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gesture.RecyclerFlingListener;

import decoration.GridSpacingDecoration;

import com.android.hellotv.mobile.R;
import com.datas.RecomImgAdapter;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.models.vod.datas.VODMovie;
import com.utils.AppMain;
import com.voiceprj.datas.MeanParser;
import com.voiceprj.db.datas.TitleData;

import voice.SpeechPlayer;

import manager.ExActManager;

import base.BaseFragment;

import app.vod.favhistory.VodDetailFragment;

import events.EventBusHelper;

import java.util.ArrayList;
import java.util.concurrent.Future;

public final class MovieSpeechFragment extends BaseFragment
{
    public static final String TAG = MovieSpeechFragment.class.getSimpleName();

    /**
     * rootView doubles as a cache: onCreateView reuses it while non-null, and onDestroyView nulls
     * it so the next call inflates a fresh grid.
     */
    public FragmentActivity activity;
    public View rootView;

    public RecomImgAdapter adapter;
    public RecyclerView recyclerView;

    public MeanParser meanParser;
    public TitleData titleData;

    /**
     * Created in onCreate, so it is bound to the thread running the lifecycle, and passed to every
     * queryPage call as the place page results arrive.
     */
    public ResultHandler resultHandler;
    public ItemListener itemListener;
    public PagingTouchListener touchListener;


    /**
     * The activity's handler, fetched in onCreateView and handed to each ItemClickTask.
     */
    public Handler parentHandler;

    /**
     * spanCount is the column count; upperLimit and lowerLimit are the first indexes of the second
     * and third rows and serve as D-pad paging thresholds.
     */
    public int spanCount;
    public int upperLimit;
    public int lowerLimit;

    /**
     * Selection saved by onDestroyView and applied once by the next page load; -1 means nothing to
     * restore.
     */
    public int pendingSelIndex;

    /**
     * Both values wait until onCreateView runs handleMean; titleData reaches only the first page
     * query.
     */
    public MovieSpeechFragment(MeanParser meanParser,TitleData titleData){
        this.meanParser = meanParser;
        this.titleData   = titleData;
    }

    @Override
    public final void onDestroyView() {
        if(meanParser!=null) {
            meanParser.getPageIndex();
        }
        // Taken before the adapter is released below, so a rebuilt grid can reopen at the same
        // item.
        pendingSelIndex      = adapter.getSelIndex();

        rootView = null;
        activity = null;
        recyclerView = null;

        if(adapter!=null) {
            adapter.release();
            adapter = null;
        }
        // Discards queued page results that would target the released adapter; the handler itself
        // is kept so a rebuilt view can reuse it.
        if(resultHandler!=null){
            resultHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    @Override
    public final void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    /**
     * Unregisters from the event bus and cuts every helper's owner link, so callbacks that still
     * arrive cannot reach this fragment.
     */
    @Override
    public final void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        EventBusHelper.getInstance().unregister(this);
        meanParser  = null;
        if(itemListener!=null) {
            itemListener.release();
            itemListener = null;
        }
        if(resultHandler!=null){
            resultHandler.owner = null;
            resultHandler = null;
        }

        if (touchListener!=null) {
            touchListener.release();
            touchListener = null;
        }

        parentHandler = null;
    }

    @Override
    public final void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
    }

    @Override
    public final void handleMean(MeanParser parser) {

        if(parser==null) {
            return;
        }

        int itemNum  = 0;
        int limit    = 0;
        int pageNum  = 0;
        try {
            this.meanParser     = parser;
            String queryDBCon   = parser.getQueryDBCon();
            // A null query condition throws here and ends in the catch, so nothing is spoken or
            // queried.
            boolean isLive      = queryDBCon.startsWith("LIVE");
            itemNum       = parser.getItemNum();

            // Zero or fewer hits skip speech and the query, leaving the grid as it was.
            if(itemNum>0){
                limit   = AppMain.res().getInteger(R.integer.speech_num_each_page);
                // Rounds up: 25 hits at 12 per page give 25/12 = 2 plus 1 for the remainder, so 3
                // pages; 24 hits stay at 2.
                pageNum = itemNum/limit;
                pageNum = itemNum%limit==0?pageNum:(pageNum+1);
                // Stored on the parser because the paging listeners read getPageNum from it to
                // stop at the last page.
                parser.setDbLimit(limit);
                parser.setPageNum(pageNum);
                String spkTxt  = AppMain.res().getString(isLive?R.string.speech_search_result_jm:R.string.speech_search_result,itemNum);
                SpeechPlayer.getInstance().speak(spkTxt);
                // Results arrive later on resultHandler; titleData rides only on this first
                // request.
                ExActManager.getInstance().queryPage(resultHandler,this.meanParser,titleData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "handleVoiceDatas " + parser+"err:"+e.getMessage());
        }
        // Cleared on every path, including skipped and failed queries, so later calls pass no
        // TitleData.
        this.titleData = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        resultHandler = new ResultHandler(this);
        // a page holds three rows
        spanCount     = getResources().getInteger(R.integer.speech_num_each_page)/3;
        // With 12 per page: 4 columns, the top row 0-3 lies below upperLimit 4, and the bottom row
        // 8-11 starts at lowerLimit 8.
        upperLimit    = spanCount;
        lowerLimit    = 2*spanCount;
        itemListener  = new ItemListener(this);
        pendingSelIndex = -1;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // A non-null rootView is a view not yet destroyed; it is returned as is, without re-adding
        // listeners or re-querying.
        if(rootView!=null){
            return rootView;
        }

        activity = getActivity();
        rootView = inflater.inflate(R.layout.recom_img_window_layout, container, false);
        recyclerView = rootView.findViewById(R.id.recom_window_rv);
        GridLayoutManager layoutManager =new GridLayoutManager(activity,spanCount, GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext()));

        adapter = new RecomImgAdapter(getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.addAdapterItemListener(itemListener);
        // Set before handleMean so it is ready when a delivered page triggers an automatic item
        // click.
        parentHandler = ((BaseActivity)getActivity()).getHandler();
        handleMean(meanParser);

        // Built once per fragment and added to each newly built RecyclerView.
        if(touchListener == null) {
            touchListener = new PagingTouchListener(MovieSpeechFragment.this,recyclerView);
        }
        recyclerView.addOnItemTouchListener(touchListener);
        return rootView;
    }

    /**
     * Turns page results into grid contents and opens the chosen movie; once execExDestroy nulls
     * owner, every message is ignored.
     */
    public static final class ResultHandler extends Handler {
        public MovieSpeechFragment owner;
        public ResultHandler(MovieSpeechFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            if(owner==null) return;
            switch (msg.what){
                // start: hand the data on as ready
                case 43:
                    // Forwards the bundle under code 47 through this handler, so both codes end in
                    // the same load path.
                    Utils.sendMsg(this,msg.getData(),47);
                    break;

                // data ready
                case 47: {
                    Bundle dataSet = msg.getData();
                    if(owner.adapter!=null && dataSet!=null) {
                        int v = 0;
                        // A selection saved before the view was rebuilt replaces index 0 and is
                        // consumed here.
                        if(owner.pendingSelIndex>=0){
                            v = owner.pendingSelIndex;
                            owner.pendingSelIndex = -1;
                        }

                        // The returned parser replaces the field, so later paging starts from the
                        // page just delivered.
                        MeanParser  parser =(MeanParser)dataSet.getParcelable(owner.getString(R.string.speech_mean_parser));
                        if(parser!=null){
                            owner.meanParser = parser;
                        }

                        TitleData  titleData  = (TitleData)dataSet.getParcelable(owner.getString(R.string.speech_oth_app_submit_titledata));
                        ArrayList<TitleData> datas = dataSet.getParcelableArrayList(owner.getString(R.string.speech_final_page_result));

                        owner.adapter.loadDatas(datas,v);
                        // A TitleData in the bundle triggers a click on the parser's item index,
                        // opening that item as if chosen by the user.
                        if (titleData !=null) {
                            v = (int)owner.meanParser.getItemIndex();
                            owner.itemListener.onItemClick(null,v);
                        }
                    }
                    break;
                }
                // final result: open the selected movie
                case 46:
                    // Opens the detail screen through the hosting BaseActivity; a missing movie is
                    // only logged.
                    VODMovie  vodMovie = (VODMovie) msg.getData().getParcelable(AppMain.res().getString(R.string.speech_sel_movie));
                    MLog.d(TAG, "SPEECH_LIB_FINAL_RESULT "+vodMovie);
                    if(vodMovie!=null){
                        ((BaseActivity)owner.getActivity()).changeFragment(VodDetailFragment.newInstance(owner.getContext(),vodMovie));
                    }
                    break;
            }
        }
    }

    /**
     * Adapter callbacks for the grid; after release nulls owner, every callback returns without
     * acting.
     */
    public static final class ItemListener implements OnAdapterItemListener{
        public MovieSpeechFragment owner;
        public ItemListener(MovieSpeechFragment owner){
            this.owner = owner;
        }

        void release(){
            owner = null;
        }

        @Override public final void onItemLongClick(View view, int position) {}

        @Override
        public final void onItemClick(View view, int position) {
            if(owner!=null && owner.adapter!=null) {
                TitleData  data = (TitleData) owner.adapter.getItemObject(position);
                ExActManager manager = ExActManager.getInstance();
                Future itemTask = manager.itemTask;
                // Cancels ExActManager's running item task before submitting, so only the latest
                // click's lookup continues.
                if(itemTask!=null){
                    itemTask.cancel(true);
                    manager.itemTask = null;
                }
                // This task gets null as its first handler, plus the activity's parentHandler, the
                // current parser and the clicked TitleData.
                manager.itemTask = manager.submit(new ExActManager.ItemClickTask(null,owner.parentHandler,owner.meanParser,data));
            }
        }

        @Override
        public final void onItemSelected(View view, int position) {
            if(owner!=null && owner.adapter!=null) {
                owner.adapter.setSelIndex(position);
            }
        }

        @Override
        public final void onItemKeyCode(View v, int keyCode, KeyEvent event,int position) {
            if(owner==null) return;
            switch (keyCode){

                // Only the top row, below upperLimit, pages back.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(position<owner.upperLimit){
                        loadPrevPage();
                    }
                    break;

                // Only the bottom row, at or past lowerLimit, pages forward.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(position>=owner.lowerLimit){
                        loadNextPage();
                    }
                    break;

                // Restarts the SpeechPlayer for the hosting activity.
                case KeyEvent.KEYCODE_SEARCH:
                    SpeechPlayer.getInstance().stop();
                    SpeechPlayer.getInstance().start(owner.activity);
                    break;
            }
        }

        private void loadPrevPage(){
            // From page 0 this yields -1, which fails the check, so the first page is the floor.
            int pageIndex  = owner.meanParser.getPageIndex()-1;
            if(pageIndex>=0){
                owner.meanParser.setPageIndex(pageIndex);
                ExActManager.getInstance().queryPage(owner.resultHandler,owner.meanParser,null);
            }
        }

        private void loadNextPage(){
            int pageIndex = owner.meanParser.getPageIndex();
            // An unset index of -1 counts as page 0, so the first Down asks for page 1; with 3
            // pages, index 2 becomes 3, fails the bound, and the last page stays.
            pageIndex = pageIndex==-1?0:pageIndex;
            pageIndex +=1;
            if(pageIndex<owner.meanParser.getPageNum()){
                int maxPageNum = owner.meanParser.getPageNum();
                owner.meanParser.setPageIndex(pageIndex);
                ExActManager.getInstance().queryPage(owner.resultHandler,owner.meanParser,null);
            }
        }
    }

    /**
     * Fling up goes back a page and fling down goes forward, with the same bounds as
     * ItemListener's key paging.
     */
    public static final class PagingTouchListener extends RecyclerFlingListener {
        public MovieSpeechFragment owner;
        public PagingTouchListener(MovieSpeechFragment owner,RecyclerView recyclerView) {
            super(recyclerView);
            this.owner = owner;
        }

        @Override
        public final void onIdle() {
        }

        @Override
        public final void onFlingUp() {
            int pageIndex  = owner.meanParser.getPageIndex()-1;
            if(pageIndex>=0){
                owner.meanParser.setPageIndex(pageIndex);
                ExActManager.getInstance().queryPage(owner.resultHandler,owner.meanParser,null);
            }
        }

        @Override
        public final void onFlingDown() {
            int pageIndex = owner.meanParser.getPageIndex();
            pageIndex = pageIndex==-1?0:pageIndex;
            pageIndex +=1;
            if(pageIndex<owner.meanParser.getPageNum()){
                int maxPageNum = owner.meanParser.getPageNum();
                owner.meanParser.setPageIndex(pageIndex);
                ExActManager.getInstance().queryPage(owner.resultHandler,owner.meanParser,null);
            }
        }

        @Override
        public final void onViewDetached(View view) {
        }

        /**
         * Called from execExDestroy; clears owner after the base release runs.
         */
        @Override
        public final void release(){
            super.release();
            owner = null;
        }
    }

}
