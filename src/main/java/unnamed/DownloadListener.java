package unnamed;

/**
 * What a PageDownloader reports to the screen that started it. received is -1 before the first
 * byte; total is the length the server gave.
 */
public interface DownloadListener {
	void onProgress(int received, int total);

	void onComplete();

	void onFinish();

	void onError();

	void onStatus(int status);
}
