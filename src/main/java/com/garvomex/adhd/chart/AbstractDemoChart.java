package com.garvomex.adhd.chart;

/**
 * Base of the charts.
 */
public abstract class AbstractDemoChart implements IDemoChart {
}
