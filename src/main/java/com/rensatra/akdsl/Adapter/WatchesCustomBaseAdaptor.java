package com.rensatra.akdsl.Adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows one mover type per row (listitem_market), as MarketCustomBaseAdapter shows markets.
 */
public class WatchesCustomBaseAdaptor extends MarketCustomBaseAdapter
{
    public WatchesCustomBaseAdaptor(Context context, String[] names)
    {
        super(context, new ArrayList<String>(Arrays.asList(names)));
    }
}
