/*
 * Lists preset answer strings as text rows, each carrying its own click listener that forwards the
 * row's string to the one registered listener.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The quick answers, one row each; a tap hands the answer to the listener.
 */
public class QuickAnswersAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mAnswers;
    private onQuickAnswerListener mListener;

    public interface onQuickAnswerListener {
        void onQuickAnswer(String selectAnswer);
    }

    public QuickAnswersAdapter(Context context, String[] answers) {
        mContext = context;
        mAnswers = answers;
    }

    public void setOnQuickAnswerListener(onQuickAnswerListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null array shows as an empty list instead of failing.
        return mAnswers != null ? mAnswers.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAnswers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new TextView per call; convertView is not reused.
        TextView textView = new TextView(mContext);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(20, 20, 20, 20);
        textView.setText(mAnswers[position]);
        // The listener sits on the row's own view, so the row takes the tap itself.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the rows exist still receives
                // taps, and with none set a tap does nothing.
                if (mListener != null)
                    mListener.onQuickAnswer(mAnswers[position]);
            }
        });
        return textView;
    }
}
