package app.ui.base;

import android.app.Fragment;

import app.data.resource.ResourceEntry;

/**
 * A fragment a screen keeps as one of its components. It is retained over the recreation of the
 * screen, and release() frees what it holds when it is finally destroyed.
 */
public abstract class BaseFragment extends Fragment implements ResourceEntry
{
	public BaseFragment()
	{
		setRetainInstance(true);
	}
	
	
	/**
	 * Frees what the fragment holds (threads, listeners).
	 */
	protected abstract void release();
	
	
	@Override
	public void onDestroy()
	{
		release();
		
		super.onDestroy();
	}
}
