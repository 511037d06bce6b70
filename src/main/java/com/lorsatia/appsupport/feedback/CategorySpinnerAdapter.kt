package com.lorsatia.appsupport.feedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.lorsatia.appsupport.R

/**
 * Class which allows you to implement a custom drop down list for a spinner. In particular, for the first (placeholder) item, doesn't allow it to be selected or clicked.
 * Also hides the dropdown view of the placeholder item as well, so it is not visible at all.
 *
 * @param context The context
 * @param spinnerDropdownListResourceId          The xml resource ID of the listview for a spinner item when it is highlighted/inside the dropdown.
 * @param objects         The list of strings for the spinner list
 */
internal class CategorySpinnerAdapter(context: Context, private val objects: List<String?>, spinnerDropdownListResourceId: Int) : ArrayAdapter<String?>(context, spinnerDropdownListResourceId, objects) {

    /**
     * Position 0 is the placeholder; it keeps its row but with zero height, so it does not show in
     * the open list.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled placeholder row has zero height, so a fresh row is inflated for other positions.
        val view = super.getDropDownView(position, if (position != 0 && convertView?.layoutParams?.height == 0) null else convertView, parent)
        // The field that allows us to hide a dropdown view
        val params: ViewGroup.LayoutParams
        if (position == 0) {
            // set the height of the first element to 0. This will (technically) make it impossible to select it with the keyboard (even if it is not disabled), or for it to be visible.
            params = view.layoutParams as ViewGroup.LayoutParams
            params.height = 0
            view.layoutParams = params
            view.invalidate()
        }

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Inflate only when no recycled view is passed in. The closed spinner uses its own layout,
        // not the dropdown resource.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_feedback_category_spinner_selected, parent, false)
        }
        // The selected-item layout must contain a TextView with id textView.
        val textview = convertView!!.findViewById<TextView>(R.id.textView)
        textview!!.text = objects[position]
        return convertView
    }

    /**
     * Returning false for position 0 keeps the placeholder from being clicked or chosen, even
     * though its row still exists.
     */
    override fun isEnabled(position: Int): Boolean {
        // First element should not be selectable
        return position != 0
    }
}
