/*
 * Lets the user browse the file system in a list. navigateTo fills two parallel lists, names for
 * display and paths for lookup. The adapter is built over names, so clearing and refilling that
 * list and then notifying redraws the view. A tap turns its position back into a path: readable
 * folders open in place, while files and unreadable folders go to the optional listener. Changing
 * the suffix relists the current folder.
 */
package app.ui;

import com.brilanex.app_sdk.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanex.app_sdk.loggers.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** View for a list of files and folders based on a filter. */
public final class FolderView extends LinearLayout implements AdapterView.OnItemClickListener {

	/** Displayed names, parallel to paths */
    public final ArrayList<String> names = new ArrayList<>(10);

	/** Paths of the listed files and folders, parallel to names */
    public final ArrayList<String> paths = new ArrayList<>(10);

	/** Root directory */
    public final String rootPath = "/";

	/** Currently shown directory */
    public String currentDir;

	/** List adapter */
    public final ArrayAdapter<String> listAdapter;

	/** Suffix that shown files must end with; null or empty shows all files */
     public String suffix = null;

	public final TextView locationText;

	/** (optional) callback */
  public FileSelectionListener listener;

	/**
	 * Browsing starts at the root with no suffix set, so the first listing shows every file.
	 */
	public FolderView(Context context) {
		super(context, null);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_host_collapsed, this);
		locationText = (TextView) view.findViewById(R.id.msg_dialog_subtitle);

		final ListView listView = (ListView) view.findViewById(R.id.home_view);
		listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		Log.i("FolderView","Constructed");
		// Start at the root directory
		navigateTo(rootPath);
	}

	public void setDir(String dir) {
		navigateTo(dir);
	}

	public void setFilesSuffix(String suffix) {
		// currentDir is kept before the suffix changes so the same folder is listed again under
		// the new filter.
		String dir = currentDir;
		this.suffix = suffix;
		navigateTo(dir);
	}

	/** Lists the given directory: readable sub-directories first, then files matching the suffix. */
	public final void navigateTo(String dir) {
		currentDir = dir;
		String text = "Location: " + dir;
		locationText.setText(text);

		ArrayList<String> files = new ArrayList<>(), dirs = new ArrayList<>();
		ArrayList<String> filePaths = new ArrayList<>(), dirPaths = new ArrayList<>();
		File f = new File(dir);
		// listFiles gives null when dir is not a readable directory, which leaves only the root
		// and parent entries.
		File[] fileArray = f.listFiles();
		if (fileArray != null) {
			for (File file : fileArray) {
				// Unreadable folders are left out entirely, so onDirectoryDenied only fires if a
				// folder loses read access after being listed.
				if (file.isDirectory()) {
					if (file.canRead()) {
						dirPaths.add(file.getPath());
						dirs.add(file.getName() + "/");
					}
				} else if (suffix == null || suffix.length() == 0 || file.getName().endsWith(suffix)) {
					filePaths.add(file.getPath());
					files.add(file.getName());
				}
			}
		}
		// Paths sort as their names do, each with its trailing slash, so the two lists stay parallel
		Collections.sort(dirPaths, (a, b) -> (a + "/").compareTo(b + "/"));
		Collections.sort(dirs);
		Collections.sort(filePaths);
		Collections.sort(files);
		// Outside the root, entries for the root and the parent go at the top of both lists at the
		// same indexes. For example, /sdcard/Music shows /, ../ and then its folders, with paths
		// /, /sdcard and so on.
		if (!dir.equals(rootPath)) {
			dirs.add(0, rootPath);
			dirPaths.add(0, rootPath);
			dirs.add(1, "../");
			dirPaths.add(1, f.getParent());
		}

		// The lists are cleared and refilled rather than replaced because the adapter holds the
		// names list itself.
		names.clear();
		names.addAll(dirs);
		names.addAll(files);
		paths.clear();
		paths.addAll(dirPaths);
		paths.addAll(filePaths);

		listAdapter.notifyDataSetChanged();
	}

	/** One file or folder was selected. */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes paths directly, which holds only while paths stays parallel to names.
		File file = new File(paths.get(position));

		if (file.isDirectory()) {
			if (file.canRead())
				navigateTo(paths.get(position));
			else if (listener != null)
				listener.onDirectoryDenied(file);
		} else if (listener != null)
			listener.onFileSelected(file);
	}

	public void setIFolderItemListener(FileSelectionListener folderItemListener) {
		this.listener = folderItemListener;
	}
}
