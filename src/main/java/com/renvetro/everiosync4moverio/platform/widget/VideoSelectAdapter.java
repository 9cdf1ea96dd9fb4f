/*
 * List adapter for selectable video entries: each String item is shown in a row with a check box,
 * and ck_list_bool holds the checked state at the same positions as the items. getView binds the
 * row, restores its state and installs a listener. The listener writes changes back and refreshes
 * the selected count, header and footer of the enclosing screen. add_content, clear, set_check_all
 * and set_uncheck_all keep the state list in step with the items; checked_num and is_all_select
 * read it.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.R;

import java.util.ArrayList;

public class VideoSelectAdapter extends ArrayAdapter<String> {

    private static final boolean D = false; // TODO:リリース時にfalse
    private static final String TAG = "EVERIO VideoSelectAdapter";
    
    private Context c;
    
    private TextView trans_num_text;

    /**
     * add_content uses it as the insertion index. Each adapter has its own, matching its own list.
     */
    private int ck_num = 0;

    /**
     * One entry per item position; getView and its listener index it by row position.
     */
    ArrayList<Boolean> ck_list_bool = new ArrayList<Boolean>();

    private final LayoutInflater inflater;

    public VideoSelectAdapter(Context context, int resourceId) {
        super(context, resourceId);

        c = context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int pos, View convertView, final ViewGroup parent) {
        final String item= getItem(pos);
        View view=null;
        ViewHolder holder=null;

        if(convertView!=null) {
            view=convertView;
            holder = (ViewHolder) view.getTag();
        }
        else {
            // attachToRoot is false because the list adds the row itself.
            view= inflater.inflate(R.layout.video_select_item,parent,false);

            if(view!=null) {
                holder = new ViewHolder();
                holder.startPoint = (TextView) view.findViewById(R.id.video_select_item_start_point);
                holder.checkboxView = view.findViewById(R.id.video_select_item_check);

                // The ViewHolder on the tag lets a recycled convertView skip the lookups.
                view.setTag(holder);
            }
        }

        if(holder!=null) {

            holder.startPoint.setText(item);

            // Keeps the check box from taking focus from the list row, so row clicks still reach
            // the list.
            holder.checkboxView.setFocusable(false);
            holder.checkboxView.setFocusableInTouchMode(false);
        }

        CheckBox checkBox=(CheckBox) view.findViewById(R.id.video_select_item_check);

        // The new listener is set before setChecked below, so restoring a recycled row writes to
        // this pos and not to the position the row showed before.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // ArrayList.set throws if pos has no entry, so the state list must already cover
                // this position.
                ck_list_bool.set(pos, isChecked);
                // Climbs two levels above the list's parent to the view holding the counter,
                // header and footer; each lookup below is null-checked, so missing views are
                // skipped.
                View index_view = (View)parent.getParent().getParent();
                if(index_view!=null){

                    TextView trans_num_text_numerator;
                    trans_num_text_numerator = (TextView)index_view.findViewById(R.id.index_trans_footer_trans_num_text_numerator);
                    int num = checked_num();
                    if(trans_num_text_numerator != null){
                        // Two leading spaces then the count, e.g. 3 checked gives "  3".
                        String trans_num = "  ";
                        trans_num += Integer.toString(num);
                        trans_num_text_numerator.setText(trans_num);
                    }

                    VideoSelectHeaderView videoSelectHeaderView = (VideoSelectHeaderView)index_view.findViewById(R.id.media_video_select_header);
                    IndexTransFooterView index_trans_footer_view = (IndexTransFooterView)index_view.findViewById(R.id.media_index_view_footer);
                    
                    if(videoSelectHeaderView != null){
                        // The header is enabled only while nothing is checked, and the transfer
                        // button only when one or more are.
                        if(num < 1 ){
                            videoSelectHeaderView.setEnable(true, c.getResources().getConfiguration().orientation);
                        }else{
                            videoSelectHeaderView.setEnable(false, c.getResources().getConfiguration().orientation);
                        }
                    }
                    if(index_trans_footer_view != null){
                        if(num < 1 ){
                            index_trans_footer_view.setTransButton(false, c.getResources().getConfiguration().orientation );
                        }else{
                            index_trans_footer_view.setTransButton(true, c.getResources().getConfiguration().orientation );
                        }
                    }

                }

            }
        });

        // Restores the saved state only when the state list covers pos.
        if(ck_list_bool.size()>pos)
        {
            checkBox.setChecked(ck_list_bool.get(pos));
        }
        return view;
    }

    /**
     * Flips the row's check box; the listener from getView then stores the new state and updates
     * the counts.
     */
    public void set_checkbox(int position,View parent)
    {
        CheckBox checkBox=(CheckBox) parent.findViewById(R.id.video_select_item_check);
        if(ck_list_bool.size()>position && ck_list_bool.size()!=0 && checkBox!=null) {
            checkBox.setChecked(!ck_list_bool.get(position));
        }
    }

    //全て選択されているかどうか確認する
    public boolean is_all_select()
    {
        // An empty list returns true.
        for(int i=0;i<ck_list_bool.size();i++)
        {
            if(!ck_list_bool.get(i))
            {
                return false;
            }
        }
        return true;
    }

    public void set_uncheck_all()
    {
        for(int i=0;i<ck_list_bool.size();i++)
        {
            ck_list_bool.set(i,false);
        }
        notifyDataSetChanged();
        // Items added later go after the existing states, so those keep their rows.
        ck_num=ck_list_bool.size();
    }
    public void set_check_all()
    {
        for(int i=0;i<ck_list_bool.size();i++)
        {
            ck_list_bool.set(i,true);
        }
        notifyDataSetChanged();
        ck_num=ck_list_bool.size();
    }
    /**
     * Inserts false at ck_num and advances it, e.g. [true, false] with ck_num 2 gives [true,
     * false, false] and ck_num 3.
     */
    public void add_content() {
        ck_list_bool.add(ck_num,false);
        ck_num++;
    }
    @Override
    public void clear() {
        super.clear();
        // Resets the insertion index and states together with the items, so the next add_content
        // starts at 0.
        ck_num=0;
        ck_list_bool.clear();
    }

    public void update() {
        notifyDataSetChanged();
    }

    public ArrayList<Boolean> get_chk_list_bool_array()
    {
        // Returns the live list, not a copy, so changes by the caller show in the adapter.
        return ck_list_bool;
    }
    public void set_chk_list_bool_array(ArrayList<Boolean> array)
    {
        // Adopts the caller's list object itself; ck_num keeps its old value.
        ck_list_bool=array;
        for(int i=0;i<ck_list_bool.size();i++) {
            ck_list_bool.set(i,ck_list_bool.get(i));
        }
        notifyDataSetChanged();
    }
    /**
     * Scans the whole list on each call; the result drives the footer count and the header and
     * footer states.
     */
    public int checked_num() {
        int num=0;
        for(int i=0;i<ck_list_bool.size();i++) {
            if(ck_list_bool.get(i))num++;
        }
        return num;
    }

    /**
     * Caches a row's text and check box views on the row's tag.
     */
    public static class ViewHolder {
        
        public TextView startPoint;
        public View checkboxView;
    }


}
