/*
 * Shows the shared translation history list, TranslatorActivity.transHistory, in a ListView
 * through the inner HistoryAdapter. Tapping a row reopens that entry in TranslatorActivity,
 * passing its texts and language positions as intent extras. A long press stores the row index so
 * that context menu item 1 can remove that entry. The clear button opens a confirmation dialog
 * that empties the whole list. Every change is made on the shared static list and then followed by
 * notifyDataSetChanged, so the view is redrawn from the same data that other screens see.
 */
package org.evvotor.translate1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.evvotor.translate.R;

public class HistoryActivity extends Activity {
	/**
	 * Application context, used to build the adapter and the Intent that reopens an entry.
	 */
	Context _context;
	private HistoryAdapter histAdapt;
	/**
	 * Row index stored by a row's long-click listener before its context menu opens;
	 * onContextItemSelected removes the entry at this index.
	 */
	private int selectedPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = getApplicationContext();
		
		setContentView(R.layout.history);
		
		// The adapter wraps the static list itself rather than a copy, so removing from or
		// clearing TranslatorActivity.transHistory changes what is shown once notifyDataSetChanged
		// runs.
		histAdapt = new HistoryAdapter(_context, R.layout.history_entry, TranslatorActivity.transHistory);
		ListView history = (ListView) findViewById(R.id.historyList);
		history.setAdapter(histAdapt);
		
		// The dialog is built once here and only shown by the clear button; because
		// setCancelable(false) is set, only its two buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(TranslatorActivity.localText[1]).setCancelable(false)
                .setPositiveButton(TranslatorActivity.localText[3], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    	// Clears the list shared across the app, not just this screen, then makes
                    	// the adapter redraw the empty list.
                    	TranslatorActivity.transHistory.clear();
                		histAdapt.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(TranslatorActivity.localText[2], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         dialog.cancel();
                    }
                });
        // Declared final so the clear button's anonymous listener can capture it.
        final AlertDialog alert = builder.create();
		
		TextView historyTitle = (TextView) findViewById(R.id.historyTitle);
		historyTitle.setText(TranslatorActivity.localText[47]);
		
		Button clear = (Button) findViewById(R.id.clearFav);
		clear.setText(TranslatorActivity.localText[3]);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.show();
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Id 1 is the only item id that onContextItemSelected acts on.
		menu.add(Menu.NONE, 1, Menu.NONE, TranslatorActivity.localText[3]);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch(item.getItemId()){
	        case 1:
	        	// Relies on selectedPosition having been set by the long press. The long-click
	        	// listener returns false so the press goes on to open this menu.
	        	TranslatorActivity.transHistory.remove(selectedPosition);
	        	histAdapt.notifyDataSetChanged();
	        	break;
	    }
	    return true;
	}
	
	/**
	 * Passes 0 as the layout to ArrayAdapter and inflates resourceId itself in getView, so the
	 * base class's own row creation is never used.
	 */
	private class HistoryAdapter extends ArrayAdapter<TransEntry> {
		private LayoutInflater inflater;
	    private int resourceId = 0;
	    private Context context;

	    public HistoryAdapter(Context context, int resource, ArrayList<TransEntry> aList) {
	        super(context, 0, aList);
	        resourceId = resource;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.context = context;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // A new row is inflated on every call; convertView is ignored.
	        View view = inflater.inflate(resourceId, parent, false);
	        TextView toText = (TextView)view.findViewById(R.id.toText);
	        TextView fromText = (TextView)view.findViewById(R.id.fromText);
	        
	        final TransEntry entry = getItem(position);
	        // set text values
	        toText.setText(entry.getToLangText());
	        fromText.setText(entry.getFromLangText());
	        
	        view.setClickable(true);
	        view.setOnClickListener(new View.OnClickListener() {
	        	// onClick reopen the entry in the translator
				public void onClick(View v) {
					Intent myIntent = new Intent(_context, TranslatorActivity.class);
			        myIntent.putExtra("fromHistory", true);
			        myIntent.putExtra("fromText", entry.getFromLangText());
			        myIntent.putExtra("toText", entry.getToLangText());
			        myIntent.putExtra("fromLangPos", entry.getFromLangPos());
			        myIntent.putExtra("toLangPos", entry.getToLangPos());
			        // With FLAG_ACTIVITY_CLEAR_TOP, if TranslatorActivity is already in the task,
			        // activities above it, this one included, are removed from the stack.
			        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(myIntent);
				}
			});
	        view.setOnLongClickListener(new View.OnLongClickListener() {
	        	
				public boolean onLongClick(View v) {
					// position is the final getView parameter captured for this row.
					selectedPosition = position;
					return false;
				}
			});
	        
	        // Registering each row makes a long press open the menu built in onCreateContextMenu.
	        registerForContextMenu(view);
	        
	        return view;
	    }
	}
}
