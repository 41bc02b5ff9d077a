/*
 * Draws several transformed copies of the contents that come before it in a layer's content list.
 * absorbContents must run first: it moves those earlier contents into a ShapeContentGroup, which
 * getPath, draw, getBounds and setContents then use. The copy count, offset and per-copy transform
 * are animations registered on the layer, and any change to them invalidates the drawable.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class RepeaterContent
    implements DrawableContent, PathSource, BoundsSource, KeyframeAnimation.Listener, KeyPathElement {
  public final Matrix transformMatrix = new Matrix();
  public final Path repeatedPath = new Path();
  public final ri drawable;
  public final BaseLayer layer;
  public final String name;

  public final KeyframeAnimation<Float, Float> copiesAnimation;
  public final KeyframeAnimation<Float, Float> offsetAnimation;
  public final TransformAnimation transform;

  public final boolean hidden;

  // Created when the preceding contents are absorbed.
  public ShapeContentGroup contents;

  public RepeaterContent(ri lottieDrawable, BaseLayer layer, RepeaterModel repeater) {
    this.drawable = lottieDrawable;
    this.layer = layer;
    this.name = repeater.name;
    this.hidden = repeater.hidden;

    copiesAnimation = repeater.copies.createAnimation();
    layer.addAnimation(copiesAnimation);
    copiesAnimation.listeners.add(this);
    offsetAnimation = repeater.offset.createAnimation();
    layer.addAnimation(offsetAnimation);
    offsetAnimation.listeners.add(this);
    transform = repeater.transform.createAnimation();
    transform.addAnimationsToLayer(layer);
    transform.addListener(this);
  }

  @Override public void onValueChanged() {
    drawable.invalidateSelf();
  }

  @Override public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    contents.setContents(contentsBefore, contentsAfter);
  }

  @Override public String getName() {
    return name;
  }

  @Override public void absorbContents(ListIterator<Content> contentsIterator) {
    // Absorb all contents before this one
    if (contents != null) {
      // A second call leaves the list untouched, so the contents are taken only once.
      return;
    }
    // The loop stops once previous() returns this, leaving the iterator just before it. If this is
    // absent from the list, the iterator runs back to the start and nothing is taken.
    while (contentsIterator.hasPrevious() && contentsIterator.previous() != this) {
      // Move the iterator back to this content.
    }
    // Take every content before this one out of the list.
    List<Content> greedyContents = new ArrayList<>();
    while (contentsIterator.hasPrevious()) {
      greedyContents.add(contentsIterator.previous());
      contentsIterator.remove();
    }
    // The contents were collected walking backwards, so reversing restores their original order.
    Collections.reverse(greedyContents);
    this.contents = new ShapeContentGroup(drawable, layer, "Repeater", hidden, greedyContents, null);
  }

  /**
   * repeatedPath is a field reset on every call, so the returned path is overwritten by the next
   * call. The count is truncated: 3.7 copies gives indices 2, 1 and 0, each transformed by
   * getMatrix(i + offset).
   */
  @Override public Path getPath() {
    Path path = contents.getPath();
    repeatedPath.reset();

    float copies = copiesAnimation.getValue();
    float offset = offsetAnimation.getValue();

    for (int i = (int) copies - 1; i >= 0; i--) {
      Matrix matrix = transform.getMatrix(i + offset);
      transformMatrix.set(matrix);
      repeatedPath.addPath(path, transformMatrix);
    }
    return repeatedPath;
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    float copies = copiesAnimation.getValue();
    float offset = offsetAnimation.getValue();
    float startOpacity = transform.startOpacity.getValue() / 100f;
    float endOpacity = transform.endOpacity.getValue() / 100f;

    for (int i = (int) copies - 1; i >= 0; i--) {
      transformMatrix.set(parentMatrix);
      transformMatrix.preConcat(transform.getMatrix(i + offset));
      // The fraction uses the untruncated count. Example with 4 copies, start 100, end 0 and
      // parentAlpha 255: copy 3 gets 63 and copy 0 gets 255. Higher indices are drawn first, so
      // copy 0 ends up on top.
      int newAlpha = (int) (parentAlpha * MiscUtils.lerp(startOpacity, endOpacity, i / copies));
      contents.draw(canvas, transformMatrix,  newAlpha);
    }
  }

  /**
   * Only the absorbed contents are measured; the per-copy transforms are not applied.
   */
  @Override public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
    contents.getBounds(outBounds, parentMatrix, applyParents);
  }

  @Override
  public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
      KeyPath currentPartialKeyPath) {
    MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override
  public <T> void addValueCallback(T property, vo<T> callback) {
    // Properties the transform handles stop here. Of the rest, only wi.u and wi.v are stored, on
    // the copies and offset animations; any other property is ignored.
    if (transform.applyValueCallback(property, callback)) {
      return;
    }
    if (property == wi.u) {
      // Detach the previous callback before replacing it.
      vo<Float> oldCallback = copiesAnimation.valueCallback;
      if (oldCallback != null) {
        oldCallback.a((KeyframeAnimation) null);
      }
      copiesAnimation.valueCallback = (vo<Float>) callback;
    } else if (property == wi.v) {
      vo<Float> oldCallback = offsetAnimation.valueCallback;
      if (oldCallback != null) {
        oldCallback.a((KeyframeAnimation) null);
      }
      offsetAnimation.valueCallback = (vo<Float>) callback;
    }
  }
}
