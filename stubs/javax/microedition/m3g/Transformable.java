// Stand-in for M3G's Transformable (see Loader): keeps orientation and translation.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    // Orientation as a unit quaternion.
    private float qx, qy, qz, qw = 1;
    private float tx, ty, tz;

    public void setOrientation(float angle, float ax, float ay, float az) {
        qx = qy = qz = 0;
        qw = 1;
        postRotate(angle, ax, ay, az);
    }

    /** Multiplies the rotation of angle degrees about (ax, ay, az) onto the right of the orientation. */
    public void postRotate(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0) {
            return;
        }
        double half = Math.toRadians(angle) / 2;
        float s = (float) Math.sin(half) / length;
        float rx = ax * s, ry = ay * s, rz = az * s, rw = (float) Math.cos(half);
        float x = qw * rx + qx * rw + qy * rz - qz * ry;
        float y = qw * ry + qy * rw + qz * rx - qx * rz;
        float z = qw * rz + qz * rw + qx * ry - qy * rx;
        qw = qw * rw - qx * rx - qy * ry - qz * rz;
        qx = x;
        qy = y;
        qz = z;
    }

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public void translate(float tx, float ty, float tz) {
        setTranslation(this.tx + tx, this.ty + ty, this.tz + tz);
    }
}
