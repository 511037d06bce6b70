/*
 * Runs a file search as a background job that merges index hits with a live walk of target URIs
 * and publishes results in batches. setRequest must run first: it fixes the targets, the results
 * the caller already holds, and the delete and index flags. runJob queries the index unless a
 * deletion is flagged, then walks each target through a SearchCallback that posts new matches at
 * most every three seconds, and returns a final SearchResult. handleJobData may flag a deletion
 * from another thread under the job's monitor. SearchArgs carries the request through a Parcel,
 * streaming old results over a binder.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.SearchCallback;
import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexManager;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobData;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.jobs.JobStatus;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.ArrayUtils;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class SearchJob
  extends BackgroundJob<SearchJob.SearchResult>
  implements IndexManager.FileInfoListener
{
  /**
   * Set by setRequest; runJob reads its targets, view options and categories.
   */
  private SearchArgs arguments;
  /**
   * Files searched or queried from the index; a copy goes out as SearchResult.oldResults with each
   * publish.
   */
  private final ArrayList<FileInfo> searchedFiles;
  /**
   * Every raw match the walk reports, before subtraction; with includeIndex it receives the index
   * results instead.
   */
  private final ArrayList<FileInfo> matchedResults;
  /**
   * Results the caller already holds; they are subtracted from index, incremental and walk results
   * so none is sent twice.
   */
  private List<FileInfo> oldResults;
  /**
   * Queue of URIs to walk; the head is searched, then removed.
   */
  private final ArrayList<Uri> targetUris;
  /**
   * True when the request asks for deletion or a delete job arrives; the batch poster reads and
   * clears it under the job's monitor.
   */
  private boolean didDelete;
  /**
   * Grows into the set of matches already reported, so later batches can drop duplicates by URI.
   */
  private List<FileInfo> indexResults;
  private List<FileInfo> incrementalResults;
  private boolean finished;
  /**
   * From includeIndex: when true the walk is skipped and only index results are used.
   */
  private boolean useCache;
  /**
   * URI-only ordering, assigned at the start of runJob and used by the subtract calls.
   */
  private Comparator<FileInfo> uriComparator;
  
  public SearchJob()
  {
    this.searchedFiles = new ArrayList();
    this.matchedResults = new ArrayList();
    this.oldResults = new ArrayList();
    this.targetUris = new ArrayList();
    this.incrementalResults = new ArrayList();
    this.finished = false;
  }
  
  /**
   * Target resolution falls back in order: the request's targets, then the configured default
   * targets, then all storage roots. The resolved list is written back into the search target, so
   * the index query sees the same URIs.
   */
  @Override
  public void setRequest(JobRequest jobRequest)
  {
    this.arguments = ((SearchArgs)jobRequest);
    Logs.verbose("SearchJob", String.format(Locale.CANADA, "<--> setArguments(Search: %s)", new Object[] { this.arguments.target }));
    Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- Did delete items: %s", new Object[] { Boolean.valueOf(this.arguments.deleteItems) }));
    this.targetUris.addAll(this.arguments.target.getTargets());
    int ss;
    // A null old-result list is logged as -1 and replaced by an empty list, so later subtract
    // calls never receive null.
    if (this.arguments.oldResults == null) {
      ss = -1;
    } else {
      ss = this.arguments.oldResults.size();
    }
    Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- %d old search results", new Object[] { Integer.valueOf(ss) }));
    this.oldResults = (this.arguments.oldResults == null ? new ArrayList() : this.arguments.oldResults);
    Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- %d search targets from arguments ", new Object[] { Integer.valueOf(this.targetUris.size()) }));
    if (this.targetUris.size() == 0) {
      this.targetUris.addAll(FileManagerSettings.getInstance().defaultSearchTargets);
    }
    if (this.targetUris.size() == 0) {
      this.targetUris.addAll(FileUtils.getStorageRootUris());
    }
    Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- %d search targets after adding defaults ", new Object[] { Integer.valueOf(this.targetUris.size()) }));
    this.arguments.target.setTargets(this.targetUris);
    this.didDelete = this.arguments.deleteItems;
    this.useCache = this.arguments.includeIndex;
  }
  
  @Override
  protected SearchResult runJob()
    throws UriLoadException, UriAccessException
  {
    Logs.verbose("SearchJob", "--> doInBackground(): loading directory in background");
    long startTime = SystemClock.elapsedRealtime();
    this.uriComparator = new Comparator<FileInfo>()
    {
      @Override
      public int compare(FileInfo fileInfo1, FileInfo fileInfo2)
      {
        return fileInfo1.uri().compareTo(fileInfo2.uri());
      }
    };
    // When a deletion is flagged, the index is not consulted and indexResults starts empty, so
    // every walk match counts as new.
    if (!this.didDelete)
    {
      long indexStartTime = System.currentTimeMillis();
      Logs.verbose("SearchJob", "--- Searching index...");
      // Files the index knows under the targets count as searched for the interim publish; without
      // useCache this list is cleared before the walk.
      this.searchedFiles.addAll(IndexManager.getInstance().queryByUris(this.arguments.target.getTargets()));
      // This job is passed as the FileInfoListener, so onResult can feed incrementalResults while
      // the index answers.
      this.indexResults = IndexManager.getInstance().search(this.arguments.target, this.arguments.target.getViewOptions(), this.arguments.target, this);
      Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- Found %d results from index", new Object[] { Integer.valueOf(this.indexResults.size()) }));
      this.indexResults = ArrayUtils.subtract(this.indexResults, this.oldResults, this.uriComparator);
      Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- %d results from index after removing old results", new Object[] { Integer.valueOf(this.indexResults.size()) }));
      // Index hits are published at once with finished false. Incremental results are merged in
      // afterwards, so the walk treats them as already reported.
      publishResult(JobStatus.JOB_FINISHED, new SearchResult(false, new ArrayList(this.searchedFiles), new ArrayList(this.indexResults), "SearchJob#doInBackground.index"));
      this.indexResults.addAll(this.incrementalResults);
      long indexEndTime = System.currentTimeMillis();
      Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- Searching index done in %f seconds...", new Object[] { Double.valueOf((indexEndTime - indexStartTime) / 1000.0D) }));
    }
    else
    {
      this.indexResults = new ArrayList();
    }
    // Walk matches not yet posted; the callback clears it after each batch, and the final result
    // carries any remainder.
    final ArrayList<FileInfo> finalMatches = new ArrayList<>();
    SearchCallback callback = new SearchCallback()
    {
      long then = SystemClock.elapsedRealtime();
      
      @Override
      public void onResults(List<FileInfo> matchList)
      {
        Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- onMatches(%d raw results)", new Object[] { Integer.valueOf(matchList.size()) }));
        // Raw matches are kept unfiltered so the end-of-run check can compare against what the
        // walk really found.
        SearchJob.this.matchedResults.addAll(matchList);
        List<FileInfo> newMatchList = matchList;
        // After a deletion the reported set is emptied, so the batch is sent whole. Otherwise
        // matches already reported or already held by the caller are removed by URI.
        if (SearchJob.this.didDelete)
        {
          SearchJob.this.indexResults.clear();
        }
        else
        {
          newMatchList = ArrayUtils.subtract(newMatchList, SearchJob.this.indexResults, SearchJob.this.uriComparator);
          Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- %d results after removing index results", new Object[] { Integer.valueOf(newMatchList.size()) }));
          newMatchList = ArrayUtils.subtract(newMatchList, SearchJob.this.oldResults, SearchJob.this.uriComparator);
          Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- %d results after removing old results", new Object[] { Integer.valueOf(newMatchList.size()) }));
        }
        // Example: reported {a,b}, old {c}, batch {a,c,d} leaves {d}, which joins both the
        // reported set and the pending batch.
        SearchJob.this.indexResults.addAll(newMatchList);
        finalMatches.addAll(newMatchList);
        // Post batched updates at most every three seconds
        if ((SystemClock.elapsedRealtime() - this.then > 3000L) && (finalMatches.size() > 0))
        {
          Logs.verbose("SearchJob", "--- posting search update");
          boolean changed;
          // Reading and clearing didDelete under the same monitor as handleJobData means a
          // deletion flagged meanwhile is kept for the next batch.
          synchronized (SearchJob.this)
          {
            changed = SearchJob.this.didDelete;
            SearchJob.this.didDelete = false;
          }
          // hasChanges is true only for the first batch posted after a deletion was flagged.
          SearchJob.this.publishResult(JobStatus.JOB_FINISHED, new SearchResult(false, new ArrayList(SearchJob.this.searchedFiles), new ArrayList(finalMatches), "SearchJob#doInBackground.onMatches", changed));
          this.then = SystemClock.elapsedRealtime();
          finalMatches.clear();
        }
      }
    };
    // With includeIndex the loop never runs. The index results become the matched set, so the
    // final check finds nothing missing and returns an empty batch.
    if (this.useCache)
    {
      this.finished = true;
      this.matchedResults.addAll(this.indexResults);
    }
    else
    {
      // Without the cache, only targets actually walked count as searched, so the files from the
      // index query are dropped.
      this.searchedFiles.clear();
    }
    while ((!this.finished) && (this.targetUris.size() > 0))
    {
      long castStartTime = System.currentTimeMillis();
      // The head stays queued until its search returns, then it is removed.
      Uri castUri = this.targetUris.get(0);
      FileNode castTarget = fileSystemResolver.getNode(castUri);
      // A uri without a node has nothing to walk and is skipped.
      if (castTarget == null) {
        this.targetUris.remove(0);
        continue;
      }
      // Availability is not checked for HOME_FILE_TYPE searches. checkAccess can throw
      // UriLoadException or UriAccessException, which ends the job.
      if (!this.arguments.target.hasCategories(new SearchConfig.SearchType[] { SearchConfig.SearchType.HOME_FILE_TYPE })) {
        castTarget.getFileSystem().checkAccess(castUri);
      }
      FileInfo file = castTarget.getFileInfo();
      this.searchedFiles.add(file);
      Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- Searching uri: %s", new Object[] { castUri.toString() }));
      // Matches arrive through the callback, which may post batches during this call.
      castTarget.search(this.arguments.target, callback);
      this.targetUris.remove(0);
      long castEndTime = System.currentTimeMillis();
      Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- Searched URI in %f seconds", new Object[] { Double.valueOf((castEndTime - castStartTime) / 1000.0D) }));
    }
    long endTime = SystemClock.elapsedRealtime();
    Logs.verbose("SearchJob", String.format(Locale.CANADA, "--- Search finished in %f seconds", new Object[] { Double.valueOf((endTime - startTime) / 1000.0D) }));
    Logs.verbose("SearchJob", "<-- doInBackground(): finished loading directory in background");
    // If any reported match is missing from this run's raw matches, or was reported with another
    // size or date than the walk found, the full match list is returned with hasChanges set.
    // Otherwise only the unposted batch is returned. Example:
    // reported {a,b,c} and matched {a,c}, so b is missing and {a,c} is sent.
    boolean removeCachedMatches = ArrayUtils.subtract(this.indexResults, this.matchedResults, this.uriComparator.thenComparingLong(f -> f.size).thenComparingLong(f -> f.lastModified)).size() > 0;
    // In the unchanged case, hasChanges still reports a deletion flagged after the last batch was
    // posted.
    return removeCachedMatches ? new SearchResult(true, new ArrayList(this.searchedFiles), new ArrayList(this.matchedResults), "SearchJob#doInBackground.return", true) : new SearchResult(true, new ArrayList(this.searchedFiles), new ArrayList(finalMatches), "SearchJob#doInBackground.return", this.didDelete);
  }
  
  public static SearchArgs createArgs(CloudAccount search)
  {
    return new SearchArgs(search);
  }
  
  /**
   * The two-argument-less overload defaults to no old results, no deletion and no index use.
   */
  public static SearchArgs createArgs(CloudAccount search, boolean delete, boolean index)
  {
    return new SearchArgs(search, null, delete, index);
  }
  
  /**
   * Synchronized so it shares a monitor with the batch poster in runJob. Only handled data whose
   * class is exactly FileJobData, not a subclass, flags a deletion.
   */
  @Override
  public synchronized boolean handleJobData(JobData jobData)
  {
    boolean isDeleteJob = super.handleJobData(jobData);
    if ((isDeleteJob) && (jobData.getClass().equals(FileJobData.class))) {
      this.didDelete = true;
    }
    return isDeleteJob;
  }
  
  /**
   * Index listener: drops results the caller holds, keeps the rest for runJob to merge into the
   * reported set, and publishes each group at once as unfinished.
   */
  @Override
  public void onResult(List<FileInfo> results)
  {
    List<FileInfo> filteredResults = ArrayUtils.subtract(results, this.oldResults, this.uriComparator);
    this.incrementalResults.addAll(filteredResults);
    publishResult(JobStatus.JOB_FINISHED, new SearchResult(false, new ArrayList(this.searchedFiles), new ArrayList(filteredResults), "SearchJob#doInBackground.onIncrementalUpdate"));
  }
  
  /**
   * Snapshot for the job's receiver: finished is false for interim batches and true only for the
   * value runJob returns.
   */
  public static class SearchResult implements JobFeedback
  {
    public final boolean finished;
    /**
     * Holds the files searched so far, passed in as traversedFiles.
     */
    public final List<FileInfo> oldResults;
    public final List<FileInfo> results;
    public final String source;
    public final boolean hasChanges;
    
    public SearchResult(boolean finished, List<FileInfo> traversedFiles, List<FileInfo> result, String source)
    {
      this(finished, traversedFiles, result, source, false);
    }
    
    public SearchResult(boolean finished, List<FileInfo> traversedFiles, List<FileInfo> result, String source, boolean hasChanges)
    {
      this.finished = finished;
      this.oldResults = traversedFiles;
      this.results = new ArrayList(result);
      this.source = source;
      this.hasChanges = hasChanges;
    }
  }
  
  public static class SearchArgs
    extends JobRequest
  {
    CloudAccount target;
    private List<FileInfo> oldResults;
    private boolean deleteItems;
    boolean includeIndex;
    public static final Parcelable.Creator<SearchArgs> CREATOR = new ParcelUtils.ParcelCreator<SearchArgs>(SearchArgs.class)
    {
      @Override
      protected SearchArgs createFromParcel(Parcel source, ClassLoader classLoader)
      {
        return new SearchJob.SearchArgs(source, classLoader);
      }
    };
    private static final JobOwner jobTag = new JobOwner(SearchJob.class);
    
    public void setOldResults(List<FileInfo> results)
    {
      this.oldResults = results;
    }
    
    /**
     * Write order must match readFromParcel: target, delete flag, index flag, byte count, then a
     * binder only when the count is positive.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
      Logs.verbose("SearchJob", new Object[] { "writeToParcel search:", this.target });
      out.writeParcelable(this.target, 0);
      out.writeByte((byte)(this.deleteItems ? 1 : 0));
      out.writeByte((byte)(this.includeIndex ? 1 : 0));
      final byte[] data = ParcelUtils.toBytes(this.oldResults);
      // Null old results or an empty serialization both give size 0, and then no binder is
      // written.
      int size = data == null ? 0 : data.length;
      out.writeInt(size);
      if (size > 0) {
        // Old results can be large, so they are streamed through a binder instead of the parcel
        out.writeStrongBinder(new IByteStream.Stub()
        {
          private final ByteArrayInputStream stream = new ByteArrayInputStream(data);
          
          @Override
          public int read(byte[] b)
            throws RemoteException
          {
            try
            {
              // Returns -1 once all bytes are read, which ends the reader's loop.
              return this.stream.read(b);
            }
            catch (IOException e)
            {
              throw new RemoteException();
            }
          }
        });
      }
    }
    
    /**
     * Mirrors writeToParcel; a flag byte of 1 reads as true, and any other value as false.
     */
    private void readFromParcel(Parcel in, ClassLoader loader)
    {
      this.target = ((CloudAccount)in.readParcelable(loader));
      this.deleteItems = (in.readByte() == 1);
      this.includeIndex = (in.readByte() == 1);
      int oldResultSize = in.readInt();
      if (oldResultSize > 0)
      {
        // Read in 64 KiB chunks until -1. On a remote failure the error is logged, the partial
        // bytes are dropped and oldResults stays null.
        byte[] buffer = new byte[65536];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The binder is read only when a positive size was written, keeping the parcel position in
        // step with the writer.
        IByteStream binder = IByteStream.Stub.asInterface(in.readStrongBinder());
        try
        {
          int c;
          while ((c = binder.read(buffer)) != -1) {
            stream.write(buffer, 0, c);
          }
        }
        catch (RemoteException e)
        {
          Logs.error("SearchJob", e.getMessage());
          stream.reset();
        }
        // The deserialized value must be an ArrayList, or the cast throws ClassCastException.
        this.oldResults = ((ArrayList)ParcelUtils.fromBytes(stream.toByteArray()));
      }
      Logs.verbose("SearchJob", new Object[] { "SearchJob createFromParcel search:", this.target });
    }
    
    protected SearchArgs(Parcel in, ClassLoader loader)
    {
      super(jobTag, true);
      readFromParcel(in, loader);
    }
    
    protected SearchArgs(CloudAccount s)
    {
      this(s, null);
    }
    
    protected SearchArgs(CloudAccount s, List<FileInfo> oldResults)
    {
      this(s, oldResults, false, false);
    }
    
    /**
     * The size is computed only for logging, with a null list counted as 0.
     */
    protected SearchArgs(CloudAccount s, List<FileInfo> oldResults, boolean delete, boolean index)
    {
      super(jobTag, true);
      this.target = s;
      this.oldResults = oldResults;
      this.deleteItems = delete;
      this.includeIndex = index;
      int oldResultsSize = 0;
      if (oldResults != null) {
        oldResultsSize = oldResults.size();
      }
      Logs.verbose("SearchJob", String.format(Locale.CANADA, "New SearchJob args: %s and old results size %d", new Object[] { s, Integer.valueOf(oldResultsSize) }));
    }
  }
}
