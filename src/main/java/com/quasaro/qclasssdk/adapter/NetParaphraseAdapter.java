/*
 * Lists one of two kinds of meaning from a parsed TranslationBean. The type string chosen at
 * construction decides the source: "basic" lists the basic explanations and "web" lists the web
 * entries as key plus joined values. Each instance serves one type only, so recycled rows never
 * mix the two layouts.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.TranslationBean;
import com.quasaro.qclasssdk.bean.TranslationBean.WebBean;

import java.util.List;

public class NetParaphraseAdapter extends BaseAdapter {
    private Context mContext;
    private TranslationBean mTranslationBean;
    private String mParaphraseType;//基本释义、网络释义basic web

    public NetParaphraseAdapter(Context context,TranslationBean translationBean,String paraphraseType){
        super();
        mContext = context;
        mTranslationBean = translationBean;
        mParaphraseType = paraphraseType;
    }
    
    @Override
    public int getCount() {
    	// Any type other than "basic" or "web" yields zero rows. The "basic" branch calls
    	// getBasic() unchecked, so that section must be non-null before this adapter is attached.
    	int size = 0;
    	if (mParaphraseType.equals("basic")) {
    		List<String> explains = mTranslationBean.getBasic().getExplains();
			if (explains != null) {
				size = explains.size();
			}
		}else if (mParaphraseType.equals("web")) {
			List<WebBean> web = mTranslationBean.getWeb();
			if (web != null) {
				size = web.size();
			}
		}
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates item_translation_web once per recycled view and caches both TextViews in a
        // holder that is reached through the view's tag.
        ViewHolder holder = null;
        if(convertView == null){
            convertView = View.inflate(mContext,R.layout.item_translation_web,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        if(mParaphraseType.equals("basic")){
            // Basic rows hide the key view and show only the explanation in black. The web branch
            // never makes the key visible again, which works only because one adapter never serves
            // both types.
            holder.tvKey.setVisibility(View.GONE);
            List<String> explains = mTranslationBean.getBasic().getExplains();
            holder.tvValue.setText(explains.get(position));
            holder.tvValue.setTextColor(Color.BLACK);
        }else if(mParaphraseType.equals("web")){
            WebBean webBean = mTranslationBean.getWeb().get(position);
            holder.tvKey.setText(webBean.getKey());
            List<String> values = webBean.getValue();
            StringBuffer stringBuffer = new StringBuffer();
            // Joins the web values with ";" and no trailing separator, so ["x", "y"] shows "x;y";
            // a null value list fails here.
            for (int j = 0; j < values.size(); j++) {
                if(j == values.size() - 1){
                    stringBuffer.append(values.get(j));
                }else{
                    stringBuffer.append(values.get(j) + ";");
                }
            }
            holder.tvValue.setText(stringBuffer.toString());
        }
        return convertView;
    }

    class ViewHolder{
        TextView tvKey;
        TextView tvValue;
        public ViewHolder(View convertView) {
            tvKey = (TextView) convertView.findViewById(R.id.tv_key);
            tvValue = (TextView) convertView.findViewById(R.id.tv_value);
        }
    }
}
