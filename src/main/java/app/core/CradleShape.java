/*
 * Draws the top edge of a shape with a cutout, called the cradle, around a circular button centred
 * at center plus horizontalOffset. draw appends segments to a PathBuilder. When there is no usable
 * cradle it adds a single line to distance. Otherwise it adds a line, a small corner arc, the
 * cradle arc or arcs, a mirrored corner arc and a closing line. interpolation scales the stroke
 * width, vertical offset and corner radius used for the cutout.
 */
package app.core;

public class CradleShape extends ShapeBase implements Cloneable {
    public float cradleVerticalOffset;
    public float fabRadius;
    public float strokeWidth;
    public float cradleWidth;
    public float horizontalOffset;
    /**
     * -1 marks an unset corner radius, which selects the single round cradle.
     */
    public float cornerRadius = -1.0F;

    public CradleShape(float fabRadius, float strokeWidth, float cradleVerticalOffset) {
        this.fabRadius = fabRadius;
        this.strokeWidth = strokeWidth;
        this.setCradleVerticalOffset(cradleVerticalOffset);
        this.horizontalOffset = 0.0F;
    }

    @Override
    public void draw(float distance, float center, float interpolation, PathBuilder pathBuilder) {
        // A zero cradle width means no cutout, so the whole edge is one straight line.
        if (this.cradleWidth == 0.0F) {
            pathBuilder.lineTo(distance, 0.0F);
        } else {
            // Half the cutout span, from the button diameter plus cradle width; fabRadius 28 and
            // cradleWidth 8 give 32.
            float halfWidth = (this.fabRadius * 2.0F + this.cradleWidth) / 2.0F;
            float adjustedStrokeWidth = this.strokeWidth * interpolation;
            float adjustedOffset = center + this.horizontalOffset;
            float cradleVertOffset = this.cradleVerticalOffset * interpolation;
            float verticalOffset = IntentFactory.interpolate(1.0F, interpolation, halfWidth, cradleVertOffset);
            // If the offset reaches halfWidth, the cutout circle would not cross the edge, so a
            // straight line is drawn instead.
            if (verticalOffset / halfWidth >= 1.0F) {
                pathBuilder.lineTo(distance, 0.0F);
            } else {
                float rawCornerRadius = this.cornerRadius;
                float cornerRadius = rawCornerRadius * interpolation;
                // An unset corner radius, or one matching the cradle width, gives a single round arc
                boolean roundCradle = rawCornerRadius == -1.0F
                        || Math.abs(rawCornerRadius * 2.0F - this.cradleWidth) < 0.1F;
                float angleAdjustment;
                // A custom corner radius zeroes the vertical offset and adds 1.75 degrees to the
                // cradle angle.
                if (!roundCradle) {
                    angleAdjustment = 1.75F;
                    verticalOffset = 0.0F;
                } else {
                    angleAdjustment = 0.0F;
                }

                float outerRadius = halfWidth + adjustedStrokeWidth;
                float innerOffset = verticalOffset + adjustedStrokeWidth;
                // Half the chord where the enlarged circle meets the line at innerOffset;
                // outerRadius 5 and innerOffset 3 give span 4, so the cradle runs from
                // adjustedOffset-4 to adjustedOffset+4.
                float span = (float) Math.sqrt(outerRadius * outerRadius - innerOffset * innerOffset);
                float start = adjustedOffset - span;
                float end = adjustedOffset + span;
                // With span 4 and innerOffset 3 the corner angle is about 53.13 degrees, which
                // makes cradleAngle about 36.87 plus any adjustment.
                float cornerAngle = (float) Math.toDegrees(Math.atan(span / innerOffset));
                float cradleAngle = 90.0F - cornerAngle + angleAdjustment;

                pathBuilder.lineTo(start, 0.0F);
                float arcHeight = adjustedStrokeWidth * 2.0F;
                // Corner arc of radius adjustedStrokeWidth, starting at the top (270 degrees) and
                // curving into the cradle.
                pathBuilder.arcTo(start - adjustedStrokeWidth, 0.0F, start + adjustedStrokeWidth, arcHeight, 270.0F, cornerAngle);
                if (roundCradle) {
                    // The arc starts at 180-cradleAngle and sweeps 2*cradleAngle-180, so it ends
                    // at cradleAngle and is symmetric about the bottom (90 degrees) of a circle of
                    // radius halfWidth raised by verticalOffset.
                    pathBuilder.arcTo(adjustedOffset - halfWidth, -halfWidth - verticalOffset, adjustedOffset + halfWidth, halfWidth - verticalOffset, 180.0F - cradleAngle, cradleAngle * 2.0F - 180.0F);
                } else {
                    float fabRadius = this.fabRadius;
                    float cornerDiameter = cornerRadius * 2.0F;
                    float left = adjustedOffset - halfWidth;
                    // The left rounded arc covers half the round-case sweep; a line then leads to
                    // the right arc, which ends at cradleAngle, flattening the bottom between
                    // them.
                    pathBuilder.arcTo(left, -(cornerRadius + fabRadius), left + (fabRadius + cornerDiameter), fabRadius + cornerRadius, 180.0F - cradleAngle, (cradleAngle * 2.0F - 180.0F) / 2.0F);
                    float right = adjustedOffset + halfWidth;
                    pathBuilder.lineTo(right - (this.fabRadius / 2.0F + cornerRadius), this.fabRadius + cornerRadius);
                    pathBuilder.arcTo(right - (cornerDiameter + this.fabRadius), -(cornerRadius + this.fabRadius), right, this.fabRadius + cornerRadius, 90.0F, cradleAngle + -90.0F);
                }

                // Mirror of the first corner arc, ending at 270 degrees so the path continues
                // along the edge.
                pathBuilder.arcTo(end - adjustedStrokeWidth, 0.0F, end + adjustedStrokeWidth, arcHeight, 270.0F - cornerAngle, cornerAngle);
                pathBuilder.lineTo(distance, 0.0F);
            }
        }
    }


    public void setHorizontalOffset(float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public void setCradleVerticalOffset(float cradleVerticalOffset) {
        // Negative offsets throw IllegalArgumentException; zero is accepted.
        if (cradleVerticalOffset < 0.0F) {
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        } else {
            this.cradleVerticalOffset = cradleVerticalOffset;
        }
    }
}
