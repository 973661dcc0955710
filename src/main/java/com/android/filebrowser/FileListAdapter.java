/*
 * Feeds a list or grid widget with one row per file, taking each file's path from the "filepath"
 * entry of a map in the caller's list. The list-or-icon flag chosen at construction decides which
 * row layout is inflated and whether a size text is shown. getView reuses recycled rows through a
 * cached holder, picks a folder, type-specific or generic icon using MyUtil, and highlights the
 * rows whose positions are in the selection list. That selection list is set with setSelectItems
 * and dropped with clearSelectItems.
 */
package com.android.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 此类为列表适配器,主要用来服务于列表项视图。
*/
public class FileListAdapter extends BaseAdapter
{

    /**
     * Each map must hold a String path under the key "filepath"; getView builds a File from it for
     * every row it shows.
     */
    private List<Map<String, Object>> list;

    private LayoutInflater        mInflater;

    private Context               context;

    /**
     * The generic folder and file icons are decoded once here and shared by all rows.
     */
    private Bitmap                mIcon_folder, mIcon_file;

    /**
     * True selects the list layout, which has a size text; false selects the icon layout, which
     * has only a title and an icon.
     */
    private boolean          bList;

    public FileListAdapter ( Context context, List<Map<String, Object>> list,
            boolean bList )
    {

        Log.d("FileListAdapter", "FileListAdapter");
        this.mInflater = LayoutInflater.from(context);
        this.bList = bList;
        this.list = list;
        this.context = context;

        // 加载图标
        mIcon_folder = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
        mIcon_file = BitmapFactory.decodeResource(context.getResources(), R.drawable.file);
    }

    public int getCount()
    {
        Log.d("FileListAdapter","getCount list.size()="+list.size());
        // A null list reports zero rows, so the widget never calls getView.
        return list == null ? 0 : list.size();
    }

    public Object getItem ( int position )
    {
        return list.get(position);
    }

    public long getItemId ( int position )
    {
        // The position doubles as the id, so ids follow the list's current order.
        return position;
    }

    /**
     * Caches the child views of an inflated row so that a recycled row skips findViewById; f_text
     * stays null in icon mode.
     */
    private class ViewHolder
    {
        TextView  f_title;
        TextView  f_text;
        ImageView f_icon;
    }

    public View getView ( int position, View convertView, ViewGroup par )
    {
        Log.d("FileListAdapter", "getView filePath=" + list.get(position).get("filepath"));
        ViewHolder holder;
        // A null convertView means no row can be recycled, so a new one is inflated and its holder
        // is attached as the view's tag.
        if (convertView == null)
        {
            // 获得myView
            if (bList){
                convertView = mInflater.inflate(R.layout.list_items, null);               
            }
            else{
                convertView = mInflater.inflate(R.layout.iconlist_items, null);
            }           
            //set holder
            holder = new ViewHolder();
            holder.f_title = (TextView)convertView.findViewById(R.id.f_title);
            // Only the list layout has R.id.f_text, so that lookup and every later use of f_text
            // are guarded by the same flag.
            if(bList)
                holder.f_text = (TextView)convertView.findViewById(R.id.f_text);
            holder.f_icon = (ImageView)convertView.findViewById(R.id.f_icon);
            convertView.setTag(holder);
        }
        else
        {
            //get holder
            holder = (ViewHolder)(convertView.getTag());
        }

        if (list != null)
        {
            File f = new File((String)(list.get(position).get("filepath")));
            holder.f_title.setText(f.getName());

            if(f.isDirectory())                                                             // 是一个文件夹
            {
                holder.f_icon.setImageBitmap(mIcon_folder);
                if(bList)
                    holder.f_text.setText("");
            }
            else                                                                            
            {
                if(bList)
                    holder.f_text.setText(MyUtil.fileSizeMsg(f));
                // A result of 0 means the extension is not in MyUtil's table, and the generic file
                // icon is used instead.
                int f_iconID = MyUtil.getFileIconID(f);
                if(f_iconID != 0)
                {
                    // Type-specific icons are decoded on every call, unlike the two shared icons
                    // from the constructor.
                    Bitmap iconImage = BitmapFactory.decodeResource (context.getResources (), f_iconID);
                    holder.f_icon.setImageBitmap(iconImage);
                }
                else
                {
                    holder.f_icon.setImageBitmap(mIcon_file);
                }
            }
            
            // 该item是否被选中
            if(selectedItems != null && isItemChecked(position)){
                // The selection check runs only when a selection list is set, because
                // isItemChecked iterates it with no null test.
                holder.f_title.setBackgroundResource(R.drawable.blue);
                if(bList)
                    holder.f_text.setBackgroundResource(R.drawable.blue);                
            }
            else{
                // Reset explicitly because a recycled view may still carry the highlight of
                // the row it showed before, also once the selection is cleared.
                holder.f_title.setBackgroundColor(Color.TRANSPARENT);
                if(bList)
                    holder.f_text.setBackgroundColor(Color.TRANSPARENT);    
            }
        }
        return convertView;
    }

    // selectedItems用来保存所有被选中的项
    private ArrayList<Integer> selectedItems = null;

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up at the next
     * redraw.
     */
    public void setSelectItems ( ArrayList<Integer> checkedIds )
    {
        selectedItems = checkedIds;
    }
    
    // 清空被选中的项
    public void clearSelectItems () {
        // Empties the stored list before dropping it, and that is the same list object the caller
        // passed in.
        if (selectedItems != null && !selectedItems.isEmpty())
            selectedItems.clear();
        selectedItems = null;
    }
    
    // 判断指定位置的项是否被选中
    private boolean isItemChecked( int pos ){    
        // Linear scan by position. For a selection of [2, 5], position 5 matches on the second
        // element.
        for ( int i : selectedItems)
        {
            if( i == pos )
                return true;
        }
        return false;
    }

}
