package app.model;

public interface ThreadAcceptor extends Acceptor<Thread> {
	// inherited from Acceptor<Thread>
}
