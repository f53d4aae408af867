/*
 * Builds a random, roughly vertical curved Path. createCurve picks one x inside the middle half of
 * the width and places step points down the height, each nudged sideways from that x. smoothPath
 * joins those points with cubic segments whose control points come from per-point tangents.
 */
package app.agenda;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.Random;

public final class CurvedPathGenerator {
    /**
     * Uses 20 points, a sideways offset below 2 pixels and a tangent scale of 0.1.
     */
    public static Path createPath(int width, int height){
        return createCurve(width, height, 20,2,.1f);
    }
    public static class Point{
        public float x = 0;
        public float y = 0;
        public float tangentX = 0;
        public float tangentY = 0;
        public Point(float x, float y){
            this.x = x;
            this.y = y;
        }
    }

    // Builds a vertical path from a random x in the middle half of the width, wobbling by up to deviation per step
    public static Path createCurve(int width, int height, int step, int deviation, float smooth){
        int minX = (int)(width / 4.0f);
        int maxX = (int)(width * 3 / 4.0f);

        Random random = new Random();
        // get cooridnate
        ArrayList<Point> point = new ArrayList<>();
        // Worked example for width 400: minX is 100 and maxX is 300. nextInt(300) gives 0 to 299,
        // mod 201 gives 0 to 200, and adding 100 gives 100 to 300. A width below 2 makes maxX
        // zero, and nextInt then throws.
        Point toPoint = new Point(random.nextInt(maxX)%(maxX-minX+1)+minX, height);
        int start = step;
        while(start > 0 ){
            if(start == step){
                point.add(toPoint);
            }else{
                Point fPoint = new Point(0, 0);
                if(random.nextInt(100)%2==0){
                    // Each offset is measured from the first point's x, not from the previous
                    // point, so x stays within deviation minus 1 of it. deviation must be at least
                    // 1 for nextInt.
                    fPoint.x = toPoint.x + random.nextInt(deviation);
                }else{
                    fPoint.x = toPoint.x - random.nextInt(deviation);
                }
                // For height 400 and step 20, y runs 400, 380 and so on down to 20. The curve
                // never reaches y = 0.
                fPoint.y = (int)(height/(float)step*(start));
                point.add(fPoint);
            }
            start--;
        }
        Path pathCurve = smoothPath(point,  smooth);
        return pathCurve;
    }

    /**
     * Needs at least two points, because the first point reads index 1. It writes tangents into
     * the given points.
     */
    public static Path smoothPath(ArrayList<Point> path, float smooth){
        Path returnPath = new Path();
        Point start;
        Point mid;
        Point end;
        for(int i = 0; i < path.size(); i++){
            end = path.get(i);
            if(i==0){
                start = path.get(i+1);
                end.tangentX = (start.x - end.x) * smooth;
                end.tangentY = (start.y - end.y) * smooth;
            }else if((i) == path.size()-1){
                start = path.get(i-1);
                end.tangentX = (end.x - start.x) * smooth;
                end.tangentY = (end.y - start.y) * smooth;
            }else {
                start = path.get(i+1);
                mid = path.get(i-1);
                end.tangentX = (start.x - mid.x) * smooth;
                end.tangentY = (start.y - mid.y) * smooth;
            }
            if(i == 0){
                returnPath.moveTo(end.x, end.y);
            }else {
                start = path.get(i-1);
                // The first control point is the previous point plus its tangent. The second is
                // the current point minus its tangent.
                returnPath.cubicTo(start.x + start.tangentX, start.y + start.tangentY, end.x - end.tangentX, end.y - end.tangentY, end.x, end.y);
            }
        }

        return returnPath;
    }
}
