/*
 * Shows each entry of the whats_new_items string array as one text row in a RecyclerView. The
 * array is loaded in the constructor, and its length sets the item count.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;

public class WhatsNewAdapter extends RecyclerView.Adapter<WhatsNewAdapter.WhatsNewHolder> {

	private LayoutInflater inflater;
	private String[] texts;

	public WhatsNewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		texts = context.getResources().getStringArray(R.array.whats_new_items);
	}

	@Override
	public void onBindViewHolder(WhatsNewHolder holder, int position) {
		// Positions come from getItemCount, so the index should be in range; if it isn't, the
		// error is logged and the reused row keeps its old text.
		try {
			String text = texts[position];
			holder.textView.setText(text);
		}catch (IndexOutOfBoundsException e){
			Logs.error("WhatsNewRecyclerAdapter", e.getMessage());
		}
	}

	@Override
	public int getItemCount() {
		return texts.length;
	}

	@Override
	public WhatsNewHolder onCreateViewHolder(ViewGroup parent, int i) {
		View view = inflater.inflate(com.bramerel.filebrowser.filemanagers.R.layout.li_whats_new_text_row, parent, false);
		return new WhatsNewHolder(view);
	}

	protected class WhatsNewHolder extends RecyclerView.ViewHolder {

		private TextView textView;

		/**
		 * The text view is looked up once per holder, so binding doesn't search the view tree
		 * again.
		 */
		private WhatsNewHolder(View itemView) {
			super(itemView);
			textView = (TextView)itemView.findViewById(com.bramerel.filebrowser.filemanagers.R.id.text_view);
		}

	}

}
