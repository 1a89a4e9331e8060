/*
 * Fills a market watch list in which each row is a string key. getView looks that key up in the
 * shared Logs.marketFeedBeanMap and paints the matching MarketFeedBean's prices, volumes and
 * change into a market_watch_cell row. The adapter itself holds only keys; refill replaces them
 * and asks the list to redraw, and the quote values are read from the map each time a row is
 * drawn. Colour carries direction: pink for a falling change and green for a rising one. Buy, sell
 * and volume fields turn green, yellow or a neutral colour from the bean's ChangeStatus flags.
 * When a key has no bean, the row shows zeros and, where the key allows, the scrip and market
 * parsed from it.
 */
package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatra.akdsl.Beans.MarketFeedBean;
import com.rensatra.akdsl.Component.AutoResizeTextView;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.ChangeStatus;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.util.ArrayList;

public class MarketWatchCustomBaseAdapter extends BaseAdapter
{
    /**
     * These are the keys into Logs.marketFeedBeanMap, in display order. When no bean exists for a
     * key, a key containing a colon is also read as scrip before the colon and market after it.
     */
    private ArrayList<String> rows = new ArrayList<String>();
    private LayoutInflater mInflater = null;
    /**
     * This holder is reassigned on every getView call to the holder of the row being bound, so it
     * is only meaningful inside that call.
     */
    private MarketWatchView holder;
    private Context context;

    /**
     * Copies the given keys rather than keeping the caller's list, so later edits by the caller
     * take effect only on the next refill. notifyDataSetChanged then makes the list call getView
     * again, which rereads the current beans from the map.
     */
    public synchronized void refill(ArrayList<String> strArr)
    {
        rows.clear();
        rows.addAll(strArr);
        notifyDataSetChanged();
    }

    public MarketWatchCustomBaseAdapter(Context context)
    {
        this.context = context;
        // The inflater is fetched once here and reused for every new row view; the context is kept
        // for colour and drawable resources.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return rows.size();
    }

    public Object getItem(int position)
    {
        return rows.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Binds one row. It reuses the holder tagged on a recycled view or builds one for a new view.
     * It then either fills the holder from the bean for the row's key or falls back to placeholder
     * text. Every text field is set in both branches, so a recycled view never shows another row's
     * numbers.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Only new views get their child views looked up, once, and cached in the holder that
            // is set as the view's tag.
            convertView = mInflater.inflate(R.layout.market_watch_cell, null);
            Utilities.println("Making Market Feed View Holder");
            holder = new MarketWatchView();
            holder.homeMarketName = (TextView) convertView.findViewById(R.id.homeMarketName);
            holder.homeScrip = (AutoResizeTextView) convertView.findViewById(R.id.homeScrip);
            holder.homeScripName = (AutoResizeTextView) convertView.findViewById(R.id.homeScripName);
            holder.homeLastTradePrice = (AutoResizeTextView) convertView.findViewById(R.id.homeLastTradePrice);
            holder.homeChange = (TextView) convertView.findViewById(R.id.homeChange);
            holder.homeChangePercentage = (TextView) convertView.findViewById(R.id.homeChangePercentage);
            holder.homeTotalTradeVol = (TextView) convertView.findViewById(R.id.homeTotalTradeVol);
            holder.homeLastTradeVolValue = (TextView) convertView.findViewById(R.id.homeLastTradeVolValue);
            holder.homeAverageValue = (TextView) convertView.findViewById(R.id.homeAverageValue);
            holder.homeBuy = (AutoResizeTextView) convertView.findViewById(R.id.homeBuy);
            holder.homeSell = (AutoResizeTextView) convertView.findViewById(R.id.homeSell);
            holder.homeBuyVolume = (AutoResizeTextView) convertView.findViewById(R.id.homeBuyVolume);
            holder.homeSellVolume = (AutoResizeTextView) convertView.findViewById(R.id.homeSellVolume);
            holder.homeLowValue = (TextView) convertView.findViewById(R.id.homeLowValue);
            holder.homeHighValue = (TextView) convertView.findViewById(R.id.homeHighValue);
            holder.homeArrow = (ImageView) convertView.findViewById(R.id.homeArrow);

            convertView.setTag(holder);
        }
        else
        {
            holder = (MarketWatchView) convertView.getTag();
        }
        // The lookup happens at draw time, so a row shows whatever the map holds when the list
        // redraws. Values can change on screen without refill supplying new keys, as long as the
        // list is redrawn.
        MarketFeedBean marketFeedBean = Logs.marketFeedBeanMap.get(rows.get(position));
        if (marketFeedBean != null)
        {
            holder.homeScrip.setText(marketFeedBean.getScrip());
            holder.homeScrip.resizeText();
            holder.homeMarketName.setText(marketFeedBean.getMarket());
            holder.homeScripName.setText(marketFeedBean.getScripName());
            holder.homeScripName.resizeText();

            /****************** Arrow to show increment or decrement to last trade price ***********************/
            if (String.valueOf(marketFeedBean.getChange()).startsWith("-"))
            {
                // This branch is reached when the change's text form starts with a minus, which
                // includes -0.0. The arrow, last price and change turn pink, and the minus is
                // stripped from the displayed numbers, so the arrow and colour alone show the
                // direction.
                holder.homeArrow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.downward));
                holder.homeLastTradePrice.setTextColor(context.getResources().getColor(R.color.pink));
                holder.homeChange.setTextColor(context.getResources().getColor(R.color.pink));

                // Scrips listed in Logs.allContract use the format from getPriceFormat_pmex for
                // prices, and all others use Logs.priceFormat. The same choice repeats for buy,
                // sell, low and high, while change, percentage and average always use
                // Logs.priceFormat.
                if (Logs.allContract.contains(marketFeedBean.getScrip()))
                    holder.homeLastTradePrice.setText(Logs.getPriceFormat_pmex().format(marketFeedBean.getLastTradePrice()).replace("-", ""));
                else
                    holder.homeLastTradePrice.setText(Logs.priceFormat.format(marketFeedBean.getLastTradePrice()).replace("-", ""));

                holder.homeChange.setText(Logs.priceFormat.format(marketFeedBean.getChange()).replace("-", ""));
            }
            else
            {
                // Non-negative changes, zero included, get the upward arrow and green text.
                holder.homeArrow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.upward));
                holder.homeLastTradePrice.setTextColor(context.getResources().getColor(R.color.green));
                holder.homeChange.setTextColor(context.getResources().getColor(R.color.green));

                if (Logs.allContract.contains(marketFeedBean.getScrip()))
                    holder.homeLastTradePrice.setText(Logs.getPriceFormat_pmex().format(marketFeedBean.getLastTradePrice()));
                else
                    holder.homeLastTradePrice.setText(Logs.priceFormat.format(marketFeedBean.getLastTradePrice()));

                // The change text is stripped of any minus in both branches, so it always reads as
                // a magnitude.
                holder.homeChange.setText(Logs.priceFormat.format(marketFeedBean.getChange()).replace("-", ""));
            }
            /****************** Arrow to show increment or decrement to last trade price ***********************/
            if (marketFeedBean.getChange() != 0.00)
            {
                // The percentage is the change relative to the previous price, taken as last price
                // minus change. For example, last 110 and change 10 give 10 / 100 * 100 = 10. Last
                // 90 and change -10 give -10 / 100 * 100 = -10, which is shown without its minus
                // sign and in pink.
                Double percentage = (marketFeedBean.getChange() / (marketFeedBean.getLastTradePrice() - marketFeedBean.getChange())) * 100;
                // The sign is tested on the formatted text rather than the raw double, so the
                // colour follows what the formatted number shows.
                if (Logs.priceFormat.format(percentage).contains("-"))
                {
                    holder.homeChangePercentage.setTextColor(context.getResources().getColor(R.color.pink));
                    holder.homeChangePercentage.setText("(" + Logs.priceFormat.format(percentage).replace("-", "") + "%)");
                }
                else
                {
                    holder.homeChangePercentage.setTextColor(context.getResources().getColor(R.color.green));
                    holder.homeChangePercentage.setText("(" + Logs.priceFormat.format(percentage).replace("-", "") + "%)");
                }
            }
            else
            {
                // A change of exactly zero skips the division and shows a fixed zero percentage in
                // green.
                holder.homeChangePercentage.setTextColor(context.getResources().getColor(R.color.green));
                holder.homeChangePercentage.setText("(0.00%)");
            }
            // Volumes use Logs.volumeFormat; the average uses Logs.priceFormat even for scrips in
            // Logs.allContract.
            holder.homeTotalTradeVol.setText(Logs.volumeFormat.format(marketFeedBean.getTotalTradeVolume()));
            holder.homeLastTradeVolValue.setText(Logs.volumeFormat.format(marketFeedBean.getLastTradeVolume()));
            holder.homeAverageValue.setText(Logs.priceFormat.format(marketFeedBean.getAverage()));

            /********************* Set Buy color according to last value *************************/
            if (marketFeedBean.isBuyGain.equals(ChangeStatus.HIGH))
                holder.homeBuy.setTextColor(context.getResources().getColor(R.color.green));
            else if (marketFeedBean.isBuyGain.equals(ChangeStatus.LOW))
                holder.homeBuy.setTextColor(context.getResources().getColor(R.color.yellow));
            else
                holder.homeBuy.setTextColor(context.getResources().getColor(R.color.light_blue));

            // The buy text colour has just been picked from isBuyGain: green for
            // ChangeStatus.HIGH, yellow for LOW and light blue for any other value. Sell, buy
            // volume and sell volume follow the same rule from their own flags, with indigo as the
            // neutral colour on the sell side.
            if (Logs.allContract.contains(marketFeedBean.getScrip()))
                holder.homeBuy.setText(Logs.getPriceFormat_pmex().format(marketFeedBean.getBuy()));
            else
                holder.homeBuy.setText(Logs.priceFormat.format(marketFeedBean.getBuy()));

            /********************* Set Buy color according to last value *************************/

            /********************* Set Sell color according to last value *************************/
            if (marketFeedBean.isSellGain.equals(ChangeStatus.HIGH))
                holder.homeSell.setTextColor(context.getResources().getColor(R.color.green));
            else if (marketFeedBean.isSellGain.equals(ChangeStatus.LOW))
                holder.homeSell.setTextColor(context.getResources().getColor(R.color.yellow));
            else
                holder.homeSell.setTextColor(context.getResources().getColor(R.color.indigo));

            if (Logs.allContract.contains(marketFeedBean.getScrip()))
                holder.homeSell.setText(Logs.getPriceFormat_pmex().format(marketFeedBean.getSell()));
            else
                holder.homeSell.setText(Logs.priceFormat.format(marketFeedBean.getSell()));

            /*********************Set Sell color according to last value *************************/

            /********************* Set Buy Volume color according to last value *************************/
            if (marketFeedBean.isBuyVolumeGain.equals(ChangeStatus.HIGH))
            {
                // In each volume branch the text is set the same way; only the colour differs by
                // flag.
                holder.homeBuyVolume.setTextColor(context.getResources().getColor(R.color.green));
                holder.homeBuyVolume.setText(Logs.volumeFormat.format(marketFeedBean.getBuyVolume()));
            }
            else if (marketFeedBean.isBuyVolumeGain.equals(ChangeStatus.LOW))
            {
                holder.homeBuyVolume.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.homeBuyVolume.setText(Logs.volumeFormat.format(marketFeedBean.getBuyVolume()));
            }
            else
            {
                holder.homeBuyVolume.setTextColor(context.getResources().getColor(R.color.light_blue));
                holder.homeBuyVolume.setText(Logs.volumeFormat.format(marketFeedBean.getBuyVolume()));
            }
            /********************* Set Buy Volume color according to last value *************************/

            /********************* Set Sell Volume color according to last value *************************/
            if (marketFeedBean.isSellVolumeGain.equals(ChangeStatus.HIGH))
            {
                holder.homeSellVolume.setTextColor(context.getResources().getColor(R.color.green));
                holder.homeSellVolume.setText(Logs.volumeFormat.format(marketFeedBean.getSellVolume()));
            }
            else if (marketFeedBean.isSellVolumeGain.equals(ChangeStatus.LOW))
            {
                holder.homeSellVolume.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.homeSellVolume.setText(Logs.volumeFormat.format(marketFeedBean.getSellVolume()));
            }
            else
            {
                holder.homeSellVolume.setTextColor(context.getResources().getColor(R.color.indigo));
                holder.homeSellVolume.setText(Logs.volumeFormat.format(marketFeedBean.getSellVolume()));
            }
            /********************* Set Sell Volume color according to last value *************************/

            if (Logs.allContract.contains(marketFeedBean.getScrip()))
                holder.homeLowValue.setText(Logs.getPriceFormat_pmex().format(marketFeedBean.getLow()));
            else
                holder.homeLowValue.setText(Logs.priceFormat.format(marketFeedBean.getLow()));

            // Low and high follow the same Logs.allContract format choice as the last, buy and
            // sell prices.
            if (Logs.allContract.contains(marketFeedBean.getScrip()))
                holder.homeHighValue.setText(Logs.getPriceFormat_pmex().format(marketFeedBean.getHigh()));
            else
                holder.homeHighValue.setText(Logs.priceFormat.format(marketFeedBean.getHigh()));
        }
        else
        {
            // This is the fallback for a key with no bean in the map yet.
            String row = rows.get(position);
            if (row.indexOf(":") >= 0)
            {
                // A split with limit -1 keeps trailing empty parts, so a key like "ABC:" still
                // yields two elements, scrip "ABC" and an empty market name, instead of failing on
                // index 1. A key of "ABC:REG" gives scrip "ABC" and market "REG".
                holder.homeScrip.setText(row.split("\\:", -1)[0]);
                holder.homeMarketName.setText(row.split("\\:", -1)[1]);
            }
            else
            {
                // A key without a colon leaves both scrip and market blank.
                holder.homeScrip.setText("");
                holder.homeMarketName.setText("");
            }
            // The key carries no scrip name, so this field is cleared.
            holder.homeScripName.setText("");

            // These placeholders overwrite any values left from a recycled row. Price-like fields
            // read "0.00", while buy, sell and their volumes below read "0".
            holder.homeLastTradePrice.setText("0.00");
            holder.homeChange.setText("0.00");
            holder.homeChangePercentage.setText("(0.00%)");
            holder.homeTotalTradeVol.setText("0.00");
            holder.homeLastTradeVolValue.setText("0.00");
            holder.homeAverageValue.setText("0.00");

            holder.homeBuy.setText("0");
            holder.homeSell.setText("0");
            holder.homeBuyVolume.setText("0");
            holder.homeSellVolume.setText("0");
            holder.homeLowValue.setText("0.00");
            holder.homeHighValue.setText("0.00");
        }
        // For a recycled view, this is the same holder already stored in the tag.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches one inflated cell's child views, one instance per view, stored as its tag so getView
     * can skip findViewById for recycled rows.
     */
    private static class MarketWatchView
    {
        public TextView homeMarketName;
        public AutoResizeTextView homeScrip;
        public AutoResizeTextView homeScripName;
        public AutoResizeTextView homeLastTradePrice;
        public TextView homeChange;
        public TextView homeChangePercentage;
        public TextView homeTotalTradeVol;
        public TextView homeLastTradeVolValue;
        public TextView homeAverageValue;

        /**
         * Unlike the fields above, these four are coloured from the bean's ChangeStatus flags
         * rather than from the sign of the change.
         */
        public AutoResizeTextView homeBuy;
        public AutoResizeTextView homeSell;
        public AutoResizeTextView homeBuyVolume;
        public AutoResizeTextView homeSellVolume;
        public TextView homeLowValue;
        public TextView homeHighValue;

        /**
         * The arrow's background drawable is switched between upward and downward according to the
         * sign of the change.
         */
        public ImageView homeArrow;
    }
}
