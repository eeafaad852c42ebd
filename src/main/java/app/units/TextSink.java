package app.units;

import app.water.setup.ViewHost;

/**
 * Приёмник одного объекта хоста.
 */
public interface TextSink
  {
    /**
     * Receives one view host per call and returns nothing.
     */
    void deliver(ViewHost vh);
  }
