/*
 * Shows selectable groups as rows of a name and a check icon, with the selected group ids kept in
 * a list that clickPosition toggles. getView checks each row's "id" against the list to choose the
 * icon, and isSelectedAtPosition exposes the same check; the list is cleared only by toggling each
 * id off.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MPSSendQuestionGroupAdapter extends ArrayAdapter<JSONObject> {

  private Context mContext;
  /**
   * Holds selected group ids rather than positions, so the selection does not depend on where an
   * item sits in the list.
   */
  private List<String> mSelectedItems = new ArrayList<String>();

  public MPSSendQuestionGroupAdapter(final Context context, final List<JSONObject> jsonList) {
    super(context, 0, jsonList);
    mContext = context;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final JSONObject jsonObj = this.getItem(position);
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = View.inflate(mContext, R.layout.v4_send_question_group_item, null);
      holder.check = (ImageView) convertView.findViewById(R.id.group_check);
      holder.name = (TextView) convertView.findViewById(R.id.group_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    if (jsonObj != null) {
      String name = jsonObj.optString("name");
      // An empty name, or one equal to the text "null", is shown as an empty label.
      if (!GeneralTools.isEmpty(name) && !"null".equals(name)) {
        holder.name.setText(name);
      } else {
        holder.name.setText("");
      }

      String userId = jsonObj.optString("id");
      // Both icon states are set on every call, because a recycled row may still show the check of
      // another group.
      if (mSelectedItems.contains(userId)) {
        holder.check.setImageResource(R.drawable.v4_sb_check_true);
      } else {
        holder.check.setImageResource(R.drawable.ic_v4_super_cb_normal);
      }
    }

    return convertView;
  }

  final class ViewHolder {
    ImageView check;
    TextView name;
  }

  /**
   * Removes the id if listed and adds it otherwise, so the list never holds duplicates;
   * notifyDataSetChanged then makes every visible row redraw its check icon.
   */
  public void clickPosition(String groupId) {
    try {
      if (mSelectedItems.contains(groupId)) {
        mSelectedItems.remove(groupId);
      } else {
        mSelectedItems.add(groupId);
      }
      notifyDataSetChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Takes a group id, not a position, and reports whether that group is currently selected.
   */
  public boolean isSelectedAtPosition(String groupId) {
    return mSelectedItems.contains(groupId);
  }

}
