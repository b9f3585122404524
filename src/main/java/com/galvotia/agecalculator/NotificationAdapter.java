/*
 * Feeds a ListView with one text row per entry of two parallel lists: the messages, and markers
 * where "1" puts a cake icon at the right of the text. getView recycles row views through a Holder
 * kept in each view's tag, so inflation and the view lookup happen once per row view. The message
 * list sets the row count, and both lists are read at the same position.
 */
package com.galvotia.agecalculator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter  {
    Context context;
    ArrayList<String> text_ary;
    ArrayList<String> day_ary;
    SQLiteDatabase.CursorFactory factory;


    public NotificationAdapter(Context context, ArrayList<String> txt_ary, ArrayList<String> day_ary) {
        this.context = context;
        this.text_ary=txt_ary;
        this.day_ary=day_ary;
    }

    @Override
    public int getCount() {
        return text_ary.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A null convertView means there is no row to reuse, so list_notification is inflated and
        // its text view is cached in a new Holder through setTag.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.list_notification,null);
            holder = new Holder();

            holder.textviewmessage = convertView.findViewById(R.id. NotificationText);

            convertView.setTag(holder);
        }
        else{
            holder = (Holder) convertView.getTag();
        }

        // An entry equal to "none" leaves the row's text and icon as they were.
        if(!text_ary.get(position).equals("none")) {
            holder.textviewmessage.setText(text_ary.get(position));
            if(day_ary.get(position).equals("1")) {
                holder. textviewmessage.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.sml_cake,0);
                holder.textviewmessage.setCompoundDrawablePadding(10);
            }
            else
            {
                // The drawable is cleared here because a recycled row may still show the cake icon
                // from an earlier position.
                holder. textviewmessage.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                holder. textviewmessage.setCompoundDrawablePadding(10);
            }
        }
        return convertView;

    }

    public class  Holder{
        TextView textviewmessage;
    }
}
