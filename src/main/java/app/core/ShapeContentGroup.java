/*
 * Draws a named group of shape contents as one unit. The first constructor turns each ShapeModel
 * into a ContentElement and uses the first TransformModel found as the group transform, whose
 * matrix and opacity then apply to all children. Drawing, path building and bounds measuring visit
 * children from the last index to the first. contentMatrix, contentPath and childBounds are reused
 * on every call, so the Path returned by getPath changes on the next call. resolveKeyPath matches
 * the group's name against a key path and recurses into the children.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ShapeContentGroup implements DrawingElement, PathElement, KeyframeAnimator.Listener, KeyPathResolvable {
    public final Paint fillPaint = new ContentPaint();
    public final RectF contentBounds = new RectF();
    public final Matrix contentMatrix = new Matrix();
    public final Path contentPath = new Path();
    public final RectF childBounds = new RectF();

    public final String groupName;
    public final boolean hidden;
    public final AnimDrawable lottieDrawable;
    public final List<ContentElement> contents;
    public TransformAnimator transform;
    public List<PathElement> pathContents;

    public ShapeContentGroup(AnimDrawable lottieDrawable, LayerBase layer, ShapeGroupModel group) {
        this(lottieDrawable, layer, group.name, group.hidden,
                createContents(lottieDrawable, layer, group.items),
                findMask(group.items));
    }

    public ShapeContentGroup(AnimDrawable lottieDrawable, LayerBase layer,
                              String name, boolean hidden, List<ContentElement> contents, TransformModel mask) {
        groupName = name;
        this.lottieDrawable = lottieDrawable;
        this.hidden = hidden;
        this.contents = contents;
        // The transform is attached to the layer, and this group registers as its listener so the
        // animator can reach invalidate, which redraws the drawable.
        if (mask != null) {
            transform = new TransformAnimator(mask);
            transform.attachTo(layer);
            transform.addListener(this);
        }

        // MergingElements are gathered from the end backwards, then processed from the back of
        // that list, which is ascending content index. Each one gets a fresh iterator positioned
        // after the last content. For [A, M1, B, M2] the list is [M2, M1], so M1 absorbs first.
        List<MergingElement> trimPaths = new ArrayList<>();
        for (int i = contents.size() - 1; i >= 0; i--) {
            ContentElement content = contents.get(i);
            if (content instanceof MergingElement) {
                trimPaths.add((MergingElement) content);
            }
        }
        for (int i = trimPaths.size() - 1; i >= 0; i--) {
            ((MergingElement) trimPaths.get(i)).absorbContents(contents.listIterator(contents.size()));
        }
    }

    /**
     * Models whose toContent returns null are dropped, so contents can be shorter than the model
     * list.
     */
    private static List<ContentElement> createContents(AnimDrawable drawable,
                                           LayerBase layer,
                                           List<ShapeModel> contentModels) {
        List<ContentElement> contents = new ArrayList<>(contentModels.size());
        for (int i = 0; i < contentModels.size(); i++) {
            ShapeModel cm = contentModels.get(i);
            ContentElement content = cm.toContent(drawable, layer);
            if (content != null) {
                contents.add(content);
            }
        }
        return contents;
    }

    /**
     * Only the first TransformModel counts, and a null result means the group has no transform.
     */
    private static TransformModel findMask(List<ShapeModel> contentModels) {
        for (int i = 0; i < contentModels.size(); i++) {
            ShapeModel contentModel = contentModels.get(i);
            if (contentModel instanceof TransformModel) {
                return (TransformModel) contentModel;
            }
        }
        return null;
    }

    @Override
    public void invalidate() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void setContents(List<ContentElement> contentsBefore, List<ContentElement> contentsAfter) {
        List<ContentElement> myContentsBefore = new ArrayList<>(contentsBefore.size() + contents.size());
        myContentsBefore.addAll(contentsBefore);

        // Each child receives the contents collected before it.
        for (int i = contents.size() - 1; i >= 0; i--) {
            // Walking from the last child, each child's before-list is the outer contents plus the
            // higher-index siblings already visited. Its after-list is the lower-index siblings.
            // With [c0, c1, c2], c2 gets outer and [c0, c1], while c0 gets outer+c2+c1 and an
            // empty list.
            ContentElement content = contents.get(i);
            content.setContents(myContentsBefore, contents.subList(0, i));
            myContentsBefore.add(content);
        }
    }

    @Override
    public Path getPath() {
        // The matrix holds only the transform, with no parent matrix, so the path is built in the
        // group's own coordinates.
        contentMatrix.reset();
        if (transform != null) {
            contentMatrix.set(transform.getMatrix());
        }
        contentPath.reset();
        // A hidden group returns an empty path rather than null.
        if (hidden) {
            return contentPath;
        }

        for (int i = contents.size() - 1; i >= 0; i--) {
            ContentElement content = contents.get(i);
            if (content instanceof PathElement) {
                contentPath.addPath(((PathElement) content).getPath(), contentMatrix);
            }
        }
        return contentPath;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }

        contentMatrix.set(parentMatrix);
        if (transform != null) {
            contentMatrix.preConcat(transform.getMatrix());
            // Opacity is a percentage that scales the incoming alpha. With 100 or no opacity the
            // alpha is kept, and 50 with parentAlpha 200 gives about 100, truncated by the int
            // cast.
            parentAlpha = (int) ((((transform.opacity == null ? 100 : transform.opacity.getValue()) / 100f) * parentAlpha / 255f) * 255);
        }

        // An offscreen layer is used only when layer opacity is enabled, at least two children
        // draw, and alpha is below 255. The children then draw fully opaque into the layer, and
        // fillPaint applies the alpha once on restore, so overlapping children do not show through
        // each other.
        boolean isSolidColorAndNeedsLayerWithAlpha;
        // If we can apply the alpha to the individual contents, then there is no need to save a
        // layer.
        if (lottieDrawable.layerOpacityEnabled && hasTwoOrMoreFillOrGroups() && parentAlpha != 255) {
            isSolidColorAndNeedsLayerWithAlpha = true;
        } else {
            isSolidColorAndNeedsLayerWithAlpha = false;
        }
        int alpha = parentAlpha;
        if (isSolidColorAndNeedsLayerWithAlpha) {
            alpha = 255;
            // contentBounds must be cleared first because getBounds only unions into it.
            contentBounds.set(0, 0, 0, 0);
            getBounds(contentBounds, contentMatrix, true);
            fillPaint.setAlpha(parentAlpha);
            CanvasCompat.saveLayer(canvas, contentBounds, fillPaint, Canvas.ALL_SAVE_FLAG);
        }

        for (int i = contents.size() - 1; i >= 0; i--) {
            Object content = contents.get(i);
            if (content instanceof DrawingElement) {
                ((DrawingElement) content).draw(canvas, contentMatrix, alpha);
            }
        }

        if (isSolidColorAndNeedsLayerWithAlpha) {
            canvas.restore();
        }
    }

    /**
     * Counts any DrawingElement, not only fills, and stops at the second one.
     */
    private boolean hasTwoOrMoreFillOrGroups() {
        int fillCount = 0;
        for (int i = 0; i < contents.size(); i++) {
            ContentElement content = contents.get(i);
            if (content instanceof DrawingElement && ++fillCount >= 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        contentMatrix.set(parentMatrix);
        if (transform != null) {
            contentMatrix.preConcat(transform.getMatrix());
        }

        // childBounds is a reused scratch rectangle. outBounds is only ever grown, so callers must
        // clear it before calling.
        childBounds.set(0, 0, 0, 0);
        for (int i = contents.size() - 1; i >= 0; i--) {
            ContentElement content = contents.get(i);
            if (content instanceof DrawingElement) {
                ((DrawingElement) content).getBounds(childBounds, contentMatrix, applyParents);
                outBounds.union(childBounds);
            }
        }
    }

    @Override
    public <T> void addValueCallback(T property, PropertyCallback<T> callback) {
        // Only the transform accepts callbacks, so without a transform the call has no effect.
        if (transform != null) {
            transform.applyValueCallback(property, callback);
        }
    }

    public List<PathElement> getPathContents() {
        // The list is built once, on the first call, in content index order, and cached
        // afterwards.
        if (pathContents == null) {
            pathContents = new ArrayList<>();
            for (int i = 0; i < contents.size(); i++) {
                ContentElement content = contents.get(i);
                if (content instanceof PathElement) {
                    pathContents.add((PathElement) content);
                }
            }
        }
        return pathContents;
    }

    @Override
    public String getName() {
        return groupName;
    }

    @Override
    public void resolveKeyPath(KeyPathSpec keyPath, int depth, List<KeyPathSpec> accumulator,
                               KeyPathSpec currentPartialKeyPath) {
        // A group named __container is transparent: it needs no match, adds no name segment and is
        // never a result itself. Its children are still searched when shouldRecurse allows.
        if (!keyPath.matches(getName(), depth) && !"__container".equals(getName())) {
            return;
        }

        if (!"__container".equals(getName())) {
            currentPartialKeyPath = currentPartialKeyPath.append(getName());

            if (keyPath.isFullMatch(getName(), depth)) {
                accumulator.add(currentPartialKeyPath.bind(this));
            }
        }

        if (keyPath.shouldRecurse(getName(), depth)) {
            // Children are searched at the depth that depthIncrement gives, and only children that
            // are KeyPathResolvable take part.
            int newDepth = depth + keyPath.depthIncrement(getName(), depth);
            for (int i = 0; i < contents.size(); i++) {
                ContentElement content = contents.get(i);
                if (content instanceof KeyPathResolvable) {
                    ((KeyPathResolvable) content).resolveKeyPath(keyPath, newDepth, accumulator,
                            currentPartialKeyPath);
                }
            }
        }
    }
}
