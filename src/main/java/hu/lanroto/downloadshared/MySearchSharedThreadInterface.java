/*
 * Callbacks through which MySearchSharedThread delivers search results or reports a failure.
 */
package hu.lanroto.downloadshared;

public interface MySearchSharedThreadInterface  {

	public void initSearchSharedResults(MySearchSharedDataStore searchSharedDS, int fromRow) throws Throwable;
	
	public void errorInSearchSharedResults();

}
