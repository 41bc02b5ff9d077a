/*
 * Computes a barrier's position during a dependency-graph layout pass. addDependencies makes the
 * barrier's start anchor depend on the matching edge of each referenced widget, and makes the
 * barrier widget's own start and end anchors depend on that start. resolve then takes the smallest
 * edge for left and top barriers or the largest for right and bottom, adds the margin, and
 * applyToWidget copies the result into the widget's x or y. reset clears the anchor so the links
 * can be rebuilt.
 */
package app.core;

public class BarrierAnchor extends WidgetAnchor {



    public BarrierAnchor(ConstraintWidget widget) {
        super(widget);
    }

    /**
     * Makes anchor wait on this barrier's start: anchor joins start's dependents and start joins
     * anchor's targets, the reverse of the links made to referenced widgets.
     */
    public final void addDependency(ConstraintAnchor anchor) {
        start.dependents.add(anchor);
        anchor.targets.add(start);
    }

    @Override
    public void applyToWidget() {
        // Widgets that are not a BarrierWidget are left unchanged.
        if (widget instanceof BarrierWidget) {
            int type = ((BarrierWidget) widget).barrierType;
            // 0、1 为水平方向（左、右），其余为垂直方向
            if (type == 0 || type == 1) {
                widget.x = start.value;
            } else {
                widget.y = start.value;
            }
        }
    }

    @Override
    public boolean isResolved() {
        return false;
    }

    @Override
    public void reset() {

        // Drops the run group and clears start, so addDependencies has to run again to rebuild its
        // targets before resolve.
        runGroup = null;
        start.clear();

    }

    @Override
    public void addDependencies() {
        if (widget instanceof BarrierWidget) {
            start.delegateToWidgetRun = true;
                BarrierWidget barrier = (BarrierWidget) widget;
                int type = barrier.barrierType;
                boolean allowsGoneOutput = barrier.allowsGoneWidget;

                // Types 0 and 1 link horizontal run edges, 2 and 3 vertical ones; a widget whose
                // visibility is 8 is linked only when allowsGoneWidget is set. Any other type
                // links nothing.
                switch (type) {
                    case 0:
                        start.type = ConstraintAnchor.Type.LEFT;
                        for (int i = 0; i < barrier.widgetsCount; i++) {
                            ConstraintWidget wid = barrier.widgets[i];
                            if (allowsGoneOutput || wid.visibility != 8) {
                                ConstraintAnchor depend = wid.horizontalRun.start;
                                depend.dependents.add(start);
                                start.targets.add(depend);
                            }
                        }
                        // The barrier widget's own start and end are made to wait on start, so
                        // both depend on the barrier's resolved value.
                        addDependency(widget.horizontalRun.start);
                        addDependency(widget.horizontalRun.end);
                        break;
                    case 1:
                        start.type = ConstraintAnchor.Type.RIGHT;
                        for (int i = 0; i < barrier.widgetsCount; i++) {
                            ConstraintWidget wid = barrier.widgets[i];
                            if (allowsGoneOutput || wid.visibility != 8) {
                                ConstraintAnchor depend = wid.horizontalRun.end;
                                depend.dependents.add(start);
                                start.targets.add(depend);
                            }
                        }
                        addDependency(widget.horizontalRun.start);
                        addDependency(widget.horizontalRun.end);
                        break;
                    case 2:
                        start.type = ConstraintAnchor.Type.TOP;
                        for (int i = 0; i < barrier.widgetsCount; i++) {
                            ConstraintWidget wid = barrier.widgets[i];
                            if (allowsGoneOutput || wid.visibility != 8) {
                                ConstraintAnchor depend = wid.verticalRun.start;
                                depend.dependents.add(start);
                                start.targets.add(depend);
                            }
                        }
                        addDependency(widget.verticalRun.start);
                        addDependency(widget.verticalRun.end);
                        break;
                    case 3:
                        start.type = ConstraintAnchor.Type.BOTTOM;
                        for (int i = 0; i < barrier.widgetsCount; i++) {
                            ConstraintWidget wid = barrier.widgets[i];
                            if (allowsGoneOutput || wid.visibility != 8) {
                                ConstraintAnchor depend = wid.verticalRun.end;
                                depend.dependents.add(start);
                                start.targets.add(depend);
                            }
                        }
                        addDependency(widget.verticalRun.start);
                        addDependency(widget.verticalRun.end);
                        break;
                }

        }
    }

    @Override
    public void resolve(LinearSystem system) {
        // Casts without a type check, so resolve expects widget to be a BarrierWidget.
        BarrierWidget barrier = (BarrierWidget) widget;
        int type = barrier.barrierType;
        int targetValue = -1;
        int barrierValue = 0;
        // Scans every target once, tracking the minimum in targetValue, where -1 means none seen
        // yet, and the maximum in barrierValue.
        for (ConstraintAnchor anchor : start.targets) {
            int value = anchor.value;
            if (targetValue == -1 || value < targetValue) {
                targetValue = value;
            }
            if (barrierValue < value) {
                barrierValue = value;
            }
        }
        // 左、上取最小值，右、下取最大值
        if (type == 0 || type == 2) {
            start.resolve(targetValue + barrier.margin);
        } else {
            start.resolve(barrierValue + barrier.margin);
        }

    }
}
