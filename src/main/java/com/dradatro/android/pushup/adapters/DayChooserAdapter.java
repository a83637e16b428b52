/*
 * Backs the day chooser list, which mixes TrainingLevel header rows with selectable StageDay rows.
 * The constructor maps each level's stage id to its list position, so a day row can find its level
 * and check the free limit. The selection is kept both as a day id, which getView reapplies, and
 * as the last selected view, which setSelectedItem resets. setDayDates and setHighlightedDays
 * supply per-day dates and done markers, which appear the next time rows are bound.
 */
package com.dradatro.android.pushup.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.DateFormatUtils;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingLevel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * This adapter is used to display levels and days in the
 * day chooser dialog.
 */
public class DayChooserAdapter extends ArrayAdapter<Object> {
    /**
     * Database helper used only to look up stage image names for level rows.
     */
    private PushUpDatabaseHelper trainingManager;
    private SimpleDateFormat dateFormat = PushUpUtils.getShortMonthDateFormat();

    /**
     * Maps a day id to the date shown under that day; when it is null, or a day has no entry, the
     * date row is hidden.
     */
    private SparseArray<Calendar> dayDates;
    /**
     * Day ids that get the done image, unless the day is the selected one.
     */
    private List<Integer> highlightedDayIds;
    private LayoutInflater inflater;
    /**
     * Maps stage id to the list position of that stage's TrainingLevel row; it is built once in
     * the constructor, so items added to the adapter later are not mapped.
     */
    private SparseIntArray dayPositions;
    /**
     * Row view last drawn as selected; setSelectedItem uses it to clear the old highlight.
     */
    private View selectedView;
    /**
     * -1 stands for no selected day.
     */
    private int selectedDayId = -1;

    /**
     * Constructor.
     *
     * @param context the context.
     * @param res the item layout resource.
     * @param rsrc the text view resource within the item layout.
     * @param objects the objects.
     * @param selectedStageDay the initially selected day, may be null.
     */
    public DayChooserAdapter(Context context, int res, int rsrc,
                             List<Object> objects, StageDay selectedStageDay) {
        super(context, res, rsrc, objects);
        
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        trainingManager = PushUpDatabaseHelper.getInstance(context.getApplicationContext());

        if (selectedStageDay != null) {
            selectedDayId = selectedStageDay.getId();
        }

        dayPositions = new SparseIntArray();
        // For example, [Level(stage 5), Day, Day, Level(stage 6), Day] yields {5→0, 6→3}; if two
        // levels share a stage id, the later position overwrites the earlier one.
        for (int i = 0; i<objects.size(); i++) {
            Object obj = objects.get(i);
            if (obj instanceof TrainingLevel) {
                dayPositions.put(((TrainingLevel)obj).getStageId(), i);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, 0 for levels and 1 for days, make ListView recycle each kind separately,
        // so a convertView always carries the matching holder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj instanceof TrainingLevel) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public boolean isEnabled(int position) {        
        // Level headers are disabled, so only day rows can be clicked.
        return !(getItem(position) instanceof TrainingLevel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);

        if (object instanceof TrainingLevel) {
            return getLevelView((TrainingLevel)object, convertView, parent);
        }
        else {
            // Any item that is not a TrainingLevel is cast to StageDay, so other types throw
            // ClassCastException.
            return getDayView((StageDay)object, convertView, parent);
        }
    }

    /**
     * Expects view to be a day row tagged with a DayViewHolder; it removes the ribbon and active
     * background from the previous selection before applying them here.
     */
    public void setSelectedItem(int position, View view, StageDay stageDay) {
        if (selectedView != null) {
            DayViewHolder holder = (DayViewHolder)selectedView.getTag();
            holder.meRibbon.setVisibility(View.INVISIBLE);
            selectedView.setBackgroundResource(R.drawable.list_item_background_selector);
        }

        // Storing the id lets getDayView reapply the selection when the row is rebound later.
        selectedDayId = stageDay.getId();

        DayViewHolder viewHolder = (DayViewHolder)view.getTag();
        viewHolder.meRibbon.setVisibility(View.VISIBLE);

        view.setBackgroundResource(R.drawable.list_item_background_active);
        selectedView = view;
    }

    private View getLevelView(TrainingLevel level, View convertView, ViewGroup parent) {
        LevelViewHolder holder;

        if (convertView == null) {
            // Inflating with a null parent ignores the item root's layout params.
            convertView = inflater.inflate(R.layout.training_day_choose_level_item, null);
            holder = new LevelViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Reads the holder from the tag for both new and recycled views.
        holder = (LevelViewHolder)convertView.getTag();
        holder.daysText.setText(getContext().getString(R.string.days_var, level.getDays()));
        holder.levelText.setText(getContext().getString(R.string.level_var, level.getLevelNumber()));

        // Free levels show their stage image, looked up by name; getIdentifier returns 0 when no
        // such drawable exists, and the image is then left as it is. Levels beyond the free limit
        // show the pro ribbon instead.
        if (PushUpUtils.isWithinFreeLimit(level.getLevelNumber())) {
            String stageImageName = trainingManager.getStageImageName(level.getStageId(), PreferenceEnums.WorkoutStage.DAY_CHOOSE);

            if (stageImageName != null) {
                int identifier = getContext().getResources().getIdentifier(stageImageName, "drawable", getContext().getPackageName());
                if (identifier > 0) {
                    holder.levelImage.setImageResource(identifier);
                }
            }
        }
        else {
            holder.levelImage.setImageResource(R.drawable.ribbon_pro_horizontal);
        }

        return convertView;
    }

    private View getDayView(StageDay day, View convertView, ViewGroup parent) {
        DayViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.training_day_choose_day_item, null);
            holder = new DayViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (DayViewHolder)convertView.getTag();
        }

        // Finds the day's level row through dayPositions, so every day's stage needs a level row
        // in the list.
        TrainingLevel level = (TrainingLevel)getItem(dayPositions.get(day.getStageId()));
        boolean withinFreeLimit = PushUpUtils.isWithinFreeLimit(level.getLevelNumber());

        holder.dayText.setText(getContext().getString(R.string.day_var, day.getDayNr()));

        // get(id, null) returns null when this day has no date.
        if (dayDates != null && dayDates.get(day.getId(), null) != null) {
            Calendar calendar = dayDates.get(day.getId());

            holder.whenText.setVisibility(View.VISIBLE);
            holder.whenText.setText(DateFormatUtils.formatRelativeDate(getContext(), calendar.getTime(), dateFormat));
        }
        else {
            holder.whenText.setVisibility(View.GONE);
        }

        // Locked days hide the day number (INVISIBLE keeps its space) and show the limited sets
        // text.
        if (!withinFreeLimit) {
            holder.dayText.setVisibility(View.INVISIBLE);
            holder.setsText.setVisibility(View.VISIBLE);
            holder.setsText.setText(day.buildLimitedSetsString());
        }
        else {
            holder.dayText.setVisibility(View.VISIBLE);
            holder.setsText.setVisibility(View.VISIBLE);
            holder.setsText.setText(day.buildSetsString());
        }

        // Check if this item is currently selected, then change layout accordingly.
        if (selectedDayId == day.getId()) {            
            // Recording this view lets the next setSelectedItem clear its highlight.
            holder.meRibbon.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.drawable.list_item_background_active);
            this.selectedView = convertView;
        }
        else {
            holder.meRibbon.setVisibility(View.INVISIBLE);
            convertView.setBackgroundResource(R.drawable.list_item_background_selector);
        }

        // The selected day shows the ribbon instead, so the done image is suppressed for it even
        // when it is highlighted.
        if (highlightedDayIds != null && highlightedDayIds.contains(day.getId()) && selectedDayId != day.getId()) {
            holder.doneImage.setVisibility(View.VISIBLE);
        }
        else {
            holder.doneImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    /**
     * @param dayDates the dayDates to set
     */
    public void setDayDates(SparseArray<Calendar> dayDates) {
        this.dayDates = dayDates;
    }


    /**
     * @param highlightedDayIds the highlighted day ids to set
     */
    public void setHighlightedDays(List<Integer> highlightedDayIds) {
        this.highlightedDayIds = highlightedDayIds;
    }

    /**
     * This class holds the views for a training level item.
     */
    class LevelViewHolder {
        ImageView levelImage;
        TextView levelText;
        TextView daysText;
        LinearLayout levelContainer;

        /**
         * Constructor.
         * @param view the parent view.
         */
        public LevelViewHolder(View view) {
            this.daysText = (TextView)view.findViewById(R.id.training_day_choose_level_item_txt_days);
            this.levelText = (TextView)view.findViewById(R.id.training_day_choose_level_item_txt_level);
            this.levelImage = (ImageView)view.findViewById(R.id.training_day_choose_level_item_img_level);
            this.levelContainer = (LinearLayout)view.findViewById(R.id.training_day_choose_level_item_ll_days);
        }
    }

    /**
     * This class holds the views for a day item.
     */
    class DayViewHolder {
        View itemLayout;
        ImageView doneImage;
        ImageView meRibbon;
        TextView dayText;
        TextView whenText;
        TextView setsText;

        /**
         * Constructor.
         * @param view the parent view.
         */
        public DayViewHolder(View view) {
            // dayText and setsText are looked up inside itemLayout, so the day layout must contain
            // that container or these lookups throw NullPointerException.
            this.itemLayout = view.findViewById(R.id.training_day_choose_day_item_ll_item);
            this.dayText = (TextView)itemLayout.findViewById(R.id.training_day_choose_day_item_txt_day);
            this.whenText = (TextView)view.findViewById(R.id.training_day_choose_day_item_txt_when);
            this.setsText = (TextView)itemLayout.findViewById(R.id.training_day_choose_day_item_txt_sets);
            this.meRibbon = (ImageView)view.findViewById(R.id.training_day_choose_day_item_img_ribbon_me);
            this.doneImage = (ImageView)view.findViewById(R.id.training_day_choose_day_item_img_done);
        }
    }
}
