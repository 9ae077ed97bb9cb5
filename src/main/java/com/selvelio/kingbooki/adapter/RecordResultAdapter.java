/*
 * Shows past results of a game, one row per RecordResultModel, with alternating backgrounds and a
 * result string built from up to four number parts. A part is shown only when its string is
 * non-empty and show_result contains its digit: "1" for teenpatti_num, "2" for double_num, "3" for
 * dhai_num and "4" for haru_num. Shown parts are joined with "-" in that fixed order.
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.model.RecordResultModel;

import java.util.ArrayList;

public class RecordResultAdapter extends RecyclerView.Adapter {
    public ArrayList gameResultList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public RecordResultAdapter(Context context) {
        this.context = context;
        this.mInflaters = LayoutInflater.from(context);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this.mInflaters.inflate(R.layout.custom_record_result, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Even positions get view_bg and odd positions get white. Both branches set a color, so a
        // recycled row never keeps the stripe of its previous position.
        if (position % 2 == 0) {
            viewHolder.rlResult.setBackgroundColor(this.context.getResources().getColor(R.color.view_bg));
        } else {
            viewHolder.rlResult.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        }
        RecordResultModel recordResultModel = (RecordResultModel) this.gameResultList.get(position);
        // Stays empty when no part passes its check, which leaves the row's result text blank.
        String result = "";
        String teenpatti_num = recordResultModel.getTeenpatti_num();
        String double_num = recordResultModel.getDouble_num();
        String dhai_num = recordResultModel.getDhai_num();
        String haru_num = recordResultModel.getHaru_num();
        // The checks use contains, so the order of digits in show_result does not matter. For
        // example, "41" shows teenpatti_num and haru_num.
        String show_result = recordResultModel.getShow_result();
        // When teenpatti_num is not shown, the string starts from the first shown part, so it
        // never begins with "-". For example, show_result "234" with double "12", dhai "" and haru
        // "7" gives "12-7".
        if (teenpatti_num.equals("") || !show_result.contains("1")) {
            if (!double_num.equals("") && show_result.contains("2")) {
                result = double_num;
                if (!dhai_num.equals("") && show_result.contains("3")) {
                    result = result + "-" + dhai_num;
                }
                if (!haru_num.equals("") && show_result.contains("4")) {
                    result = result + "-" + haru_num;
                }
            } else if (!dhai_num.equals("") && show_result.contains("3")) {
                result = dhai_num;
                if (!haru_num.equals("") && show_result.contains("4")) {
                    result = result + "-" + haru_num;
                }
            } else if (!haru_num.equals("") && show_result.contains("4")) {
                result = haru_num;
            }
        } else {
            // When teenpatti_num is shown it leads, and each further shown part is appended. For
            // example, show_result "1234" with "123", "45", "6" and "7" gives "123-45-6-7".
            String combined = teenpatti_num;
            if (!double_num.equals("") && show_result.contains("2")) {
                combined = teenpatti_num + "-" + double_num;
            }
            if (!dhai_num.equals("") && show_result.contains("3")) {
                combined = combined + "-" + dhai_num;
            }
            if (!haru_num.equals("") && show_result.contains("4")) {
                combined = combined + "-" + haru_num;
            }
            result = combined;
        }
        viewHolder.txtResult.setText(result);
        viewHolder.txtDate.setText(recordResultModel.getResult_date());
    }

    public int getItemCount() {

        return this.gameResultList.size();
    }

    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlResult;
        AppCompatTextView txtDate;
        AppCompatTextView txtResult;

        public ViewHolder(View view) {
            super(view);
            this.rlResult = view.findViewById(R.id.rlResult);
            this.txtResult = view.findViewById(R.id.txtResult);
            this.txtDate = view.findViewById(R.id.txtDate);
        }
    }
}
