package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.rensatra.akdsl.Beans.ScripBean;

import java.util.ArrayList;

public class ScripCustomBaseAdapter extends BaseAdapter implements Filterable
{
    ArrayList<ScripBean> data;

    public ScripCustomBaseAdapter(Context context, ArrayList<ScripBean> data, String type)
    {
        this.data = data;
    }

    public void setSector(String sector)
    {
    }

    @Override
    public int getCount()
    {
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return convertView;
    }

    @Override
    public Filter getFilter()
    {
        return null;
    }
}
