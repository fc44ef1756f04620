/*
 * Supplies department tiles to a grid-style AdapterView. Each tile is inflated from
 * departments_grid_element with a circular thumbnail and the department name. Thumbnails are
 * fetched with Picasso from the media server, and no_image is shown when a load fails.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Department;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DepartmentAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    List<Department> departments;

    public DepartmentAdapter(Context applicationContext, List<Department> departments) {
        this.context = applicationContext;
        this.departments = departments;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Department department =  departments.get(i);
        // A new tile is inflated with no parent on every call, so the passed-in view is never
        // reused.
        view =  inflter.inflate(R.layout.departments_grid_element, null);
        CircleImageView icon = view.findViewById(R.id.department_image_element);
        TextView departmentName = view.findViewById(R.id.department_name_element);

        // The URL is ApiService's media base, followed by the department's relative image path and
        // a thumb=true query.
        Picasso.get().load(new ApiService().getMediaUrl() + department.getImageUrl() + "?thumb=true")
                .error(R.drawable.no_image).into(icon);
        departmentName.setText(department.getName());
        return view;
    }
}
