/*
 * Shows messages as a list, one MessageBean per row, each painted in a background and text colour
 * chosen from the bean's type string. refill swaps in a new set of messages and tells the list to
 * redraw. getView then reads the bean at each position, prefixes its time when one is present and
 * picks the colour pair for its type. Row views are recycled through a MessageView holder kept as
 * the view's tag.
 */
package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensatra.akdsl.Beans.MessageBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.ViewHolder.MessageView;

import java.util.ArrayList;

public class MessageCustomBaseAdaptor extends BaseAdapter
{
    /**
     * The list starts empty, so nothing shows until refill is first called; only refill changes
     * it.
     */
    private ArrayList<MessageBean> rows = new ArrayList<MessageBean>();
    private LayoutInflater mInflater = null;
    /**
     * The context is used only to resolve colour resources while binding rows.
     */
    private Context context;

    public MessageCustomBaseAdaptor(Context context)
    {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return rows.size();
    }

    @Override
    public Object getItem(int position)
    {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // rowView is the view that is returned: a freshly inflated one when nothing is offered for
        // reuse, otherwise convertView itself with its cached holder.
        View rowView;
        MessageView holder;
        if (convertView == null)
        {
            holder = new MessageView();
            // Only new views look up the text view; recycled ones reach it through the tag set
            // just below.
            rowView = mInflater.inflate(R.layout.message_cell, null);
            holder.message = (TextView) rowView.findViewById(R.id.txtMessage);
            rowView.setTag(holder);
        }
        else
        {
            holder = (MessageView) convertView.getTag();
            rowView = convertView;
        }

        System.out.println("rows to print: " + rows);
        // position is below getCount(), which is rows.size(), so this get stays in range while
        // rows changes only through refill followed by notifyDataSetChanged.
        MessageBean messageBean = rows.get(position);

        // With a time, the text becomes a leading space, the time, " - " and the message. For
        // example, time "10:15" and message "Order filled" give " 10:15 - Order filled". With an
        // empty time, only the message shows.
        if (messageBean.getTime().length() > 0)
            holder.message.setText(" " + messageBean.getTime() + " - " + messageBean.getMessage());
        else
            holder.message.setText(messageBean.getMessage());

        // Type matching ignores case, so "welcome" and "WELCOME" get the same colours. Each known
        // type uses the pair of colour resources named after it. All the type names are distinct
        // whole strings, so the order of the checks does not change the result. Every branch sets
        // both background and text colour, which matters because a recycled row would otherwise
        // keep the previous message's colours.
        if (messageBean.getType().equalsIgnoreCase("WELCOME"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.WELCOME_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.WELCOME_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("BOUGHTOE"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.BOUGHTOE_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.BOUGHTOE_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("SOLDOE"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.SOLDOE_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.SOLDOE_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("BUYCP"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.BUYCP_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.BUYCP_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("SELCP"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.SELCP_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.SELCP_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("BUYP"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.BUYP_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.BUYP_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("SELL"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.SELL_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.SELL_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("BUYC"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.BUYC_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.BUYC_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("SELC"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.SELC_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.SELC_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("BUYQ"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.BUYQ_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.BUYQ_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("SELLQ"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.SELLQ_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.SELLQ_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("EIL"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.EIL_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.EIL_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("OS"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.OS_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.OS_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("OSTM"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.OSTM_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.OSTM_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("MST"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.MST_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.MST_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("REJECTED"))
        {
            // REJECTED and REJ are separate types with their own colours; the whole string is
            // compared, so one never matches the other.
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.REJECTED_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.REJECTED_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("PNOR"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.PNOR_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.PNOR_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("NOR"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.NOR_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.NOR_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("FIL"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.FIL_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.FIL_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("CXLREJ"))
        {
            // Likewise, CXLREJ is matched only as a whole and never falls into CXL or REJ.
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.CXLREJ_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.CXLREJ_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("REJ"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.REJ_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.REJ_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("PCHG"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.PCHG_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.PCHG_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("CHG"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.CHG_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.CHG_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("PCXL"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.PCXL_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.PCXL_foreground));
        }
        else if (messageBean.getType().equalsIgnoreCase("CXL"))
        {
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.CXL_background));
            holder.message.setTextColor(context.getResources().getColor(R.color.CXL_foreground));
        }
        else
        {
            // Any type not listed above, including an empty one, falls back to black text on a
            // white background.
            holder.message.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.message.setTextColor(context.getResources().getColor(R.color.black));
        }
        return rowView;
    }

    /**
     * Copies the given messages into rows instead of keeping the caller's list, so the caller may
     * reuse or change its list afterwards. notifyDataSetChanged then makes the list rebind the
     * visible rows with the new content.
     */
    public synchronized void refill(ArrayList<MessageBean> messageArray)
    {
        rows.clear();
        rows.addAll(messageArray);
        notifyDataSetChanged();
    }
}
