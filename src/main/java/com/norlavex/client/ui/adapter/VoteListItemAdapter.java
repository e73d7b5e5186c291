/*
 * Renders a vote's options inside an ArrayListAdatper, reading its mDatas and mContext. Each
 * option shows its text, its vote count with a rounded percentage, a progress bar and a check
 * mark. Callers set public fields before binding: type for single (1) or multiple (2) choice,
 * totalAll, end, creater, ownVoteItemCheckList (ids this user chose), reCheck and bShow.
 * setCurrent and setCurrentMul update selectedPositions, and setCheckMode reads it to draw each
 * check mark. getView combines all of these into one display mode per row.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.VoteItem;
import com.norlavex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VoteListItemAdapter extends ArrayListAdatper<VoteItem> {
    public static class VoteItemViewHolder {
        /**
         * 投票选择框
         */
        public ImageView ckVote;
        public TextView txtCount, txtContent;
        /**
         * 投票百分比
         */
        public TextView txtRote;
        /**
         * 进度
         */
        public ProgressBar progressText;
        /**
         * 该条目id
         */
        public int id;
        /**
         * 每条分隔横线
         */
        public View vBottomLine;
    }

    /*
     * 选中条目的位置
     */
    public List<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * 判断条目变化
     */
    public int type = 0;
    /**
     * The denominator for each option's percentage; at 0 every option shows 0%.
     */
    public int totalAll = 0;

    public boolean end;
    public boolean bShow = false;

    public String creater = "";

    /**
     * Recomputed in getView only while creater has text; otherwise it keeps its last value.
     */
    boolean ownCreater;
    public boolean reCheck;
    public List<String> ownVoteItemCheckList;

    public VoteListItemAdapter(Activity context) {
        super(context);
    }

    /**
     * Adds the position of every item whose id is in ownVoteItemCheckList, which must not be null.
     * The method does not clear selectedPositions first.
     */
    public void setCurrentMul() {
        for (int i = 0; i < mDatas.size(); i++) {
            if (ownVoteItemCheckList.contains(mDatas.get(i).getId())) {
                selectedPositions.add(i);
            }
        }
    }

    /**
     * 设置是否选择
     *
     * @param position
     */
    public void setCurrent(int position, int aType) {
        // Type 1 keeps at most one position: tapping the chosen one clears it, tapping another
        // replaces it, so [2] tap 4 gives [4] and tap 4 again gives []. Other types toggle, so [1]
        // tap 3 gives [1, 3] and tap 1 then gives [3].
        this.type = aType;
        if (aType == 1) {
            if (selectedPositions.contains(position)) {
                selectedPositions.clear();
            } else {
                selectedPositions.clear();
                selectedPositions.add(position);
            }
        } else {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
            } else {
                // Boxing the position makes List.remove drop the value instead of the element at
                // that index.
                selectedPositions.remove(Integer.valueOf(position));
            }
        }
    }

    // 设置check框的样式
    private void setCheckMode(VoteItemViewHolder holder, int position) {
        if (type == 1) {// type为1说明单项投票模式
            // With nothing selected, -1 matches no row, so every check shows unchecked.
            int currentItem = -1;
            if (selectedPositions.size() > 0) {
                currentItem = selectedPositions.get(0);
            }
            if (position == currentItem)
                holder.ckVote.setImageResource(R.drawable.app_btn_round_check_down);
            else
                holder.ckVote.setImageResource(R.drawable.app_btn_round_check_normal);
        } else if (type == 2) {// type为2说明是多项投票模式
            if (selectedPositions.contains(position))// 判断当前条目是否在选中列表中
                holder.ckVote.setImageResource(R.drawable.app_btn_round_check_down);
            else
                holder.ckVote.setImageResource(R.drawable.app_btn_round_check_normal);
        } else {
            holder.ckVote.setImageResource(R.drawable.app_btn_round_check_normal);
            // For types other than 1 and 2 the check stays unchecked, and the percentage and
            // progress are hidden until the user has earlier picks.
            if (ownVoteItemCheckList == null || ownVoteItemCheckList.size() < 1) {
                holder.txtRote.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
            } else {
                holder.txtRote.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoteItemViewHolder holder = null;
        if (StringUtils.hasText(creater)) {
            // Marks the current user as the creator when creater equals the stored user's id.
            ownCreater = creater.equals(UserPrefs.getUser().getId());
        }
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.vote_list_item, null);
            holder = new VoteItemViewHolder();

            holder.ckVote = (ImageView) convertView.findViewById(R.id.ck);
            holder.progressText = (ProgressBar) convertView.findViewById(R.id.progressText);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.txtRote = (TextView) convertView.findViewById(R.id.txtRote);
            holder.vBottomLine = convertView.findViewById(R.id.v_vote_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (VoteItemViewHolder) convertView.getTag();
        }
        // The last option hides its separator line; the others show it again after recycling.
        if (position == mDatas.size() - 1) {
            holder.vBottomLine.setVisibility(View.GONE);
        } else {
            holder.vBottomLine.setVisibility(View.VISIBLE);
        }

        // Option content is parsed as HTML before display.
        holder.txtContent.setText(Html.fromHtml(mDatas.get(position).content));

        int rote = 0;
        if (totalAll > 0) {
            // The percentage is count × 100 / total, rounded by Math.rint, which rounds halves to
            // even: 1 of 3 gives 33, 1 of 8 (12.5) gives 12, and 3 of 8 (37.5) gives 38.
            rote = (int) Math.rint(mDatas.get(position).getCount() * 100f / totalAll);
        }
        String countStr = mDatas.get(position).getCount() + " ( " + rote + "% )";
        holder.txtRote.setText(countStr);
        if (rote > 0) {
            // A left padding of 10 pixels is added only when the percentage is above zero.
            holder.txtRote.setPadding(10, 0, 0, 0);
        }

        setVoteProgress(holder.progressText, rote);

        if (!end) {// 当vote未结束时，显示选择框
            // This branch applies to users who voted or who created the vote; everyone else goes
            // straight to plain choosing.
            if ((ownVoteItemCheckList != null && ownVoteItemCheckList.size() > 0) || ownCreater) {
                // Without reCheck the results stay visible. If the user's picks are known, the
                // check is hidden and each picked option gets the location_ok drawable on its
                // right. A creator with no pick list still gets a live check box.
                if (!reCheck) {// 显示已经选过的选项
                    if (ownVoteItemCheckList != null) {
                        holder.ckVote.setVisibility(View.GONE);
                        if (ownVoteItemCheckList.contains(mDatas.get(position).getId())) {
                            holder.txtContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.status_write_location_ok, 0);
                        } else {
                            holder.txtContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    } else {
                        holder.ckVote.setVisibility(View.VISIBLE);
                        holder.txtContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        setCheckMode(holder, position);
                    }
                } else {
                    // Re-voting clears the results on this row (progress hidden, count text
                    // emptied, progress reset to 0) and shows an unchecked box before the
                    // selection is applied.
                    holder.ckVote.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.txtContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.ckVote.setImageResource(R.drawable.app_btn_round_check_normal);
                    holder.txtRote.setText("");
                    setVoteProgress(holder.progressText, 0);
                    // With bShow set, the earlier picks are pre-checked instead of the current
                    // selectedPositions selection.
                    if (ownVoteItemCheckList != null && bShow) {// 显示上次选中过的条目
                        if (ownVoteItemCheckList.contains(mDatas.get(position).getId())) {
                            holder.ckVote.setImageResource(R.drawable.app_btn_round_check_down);
                        } else {
                            holder.ckVote.setImageResource(R.drawable.app_btn_round_check_normal);
                        }
                    } else {
                        setCheckMode(holder, position);
                    }
                }
            } else {
                // Users who neither voted nor created the vote see the results plus a check box
                // drawn from the current selection.
                setVoteProgress(holder.progressText, rote);
                setCheckMode(holder, position);
            }
        } else {// 投票结束时进行如下处理
            // Once the vote has ended no choice is possible, so the box is hidden and only the
            // user's own picks are marked.
            holder.ckVote.setVisibility(View.GONE);
            if ((ownVoteItemCheckList != null && ownVoteItemCheckList.size() > 0) || ownCreater) {
                if (ownVoteItemCheckList != null) {// 标记自己选过的条目
                    if (ownVoteItemCheckList.contains(mDatas.get(position).getId())) {
                        holder.txtContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.status_write_location_ok, 0);
                    } else {
                        holder.txtContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            } else {
                holder.txtContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        return convertView;
    }

    private void setVoteProgress(ProgressBar progress, int rote) {
        // The percentage, 0 to 100, is passed straight through as the progress value.
        progress.setProgress(rote);
    }
}
