package app.model;

public interface ThreadAttacher {

	void attachThread(Thread thread);

}
