/*
 * Renders one page of a Notebook as freehand strokes under a paper image, and turns pages with a
 * folding-corner animation. Touches between the side margins start, extend and close stroke paths
 * on the current NotebookPage. A press inside a side margin prepares a flip forward (right half)
 * or back (left half) by caching page bitmaps through setViews. During a flip, flipAnimationStep
 * moves m_movement, doDynamicCurl turns it into fold corners, and onDraw composites the cached
 * bitmaps clipped by those corners, with the handler repeating the step every 5 ms. Touch input
 * stays blocked from the first step until the draw after the flip ends.
 */
package com.syleno.apps.utility.notebook;

import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class NotebookView extends View {
    private boolean m_isEraser;
    /**
     * True while a stroke begun with newPath has not been ended; decides whether the next
     * ACTION_DOWN starts a path or appends to the open one.
     */
    private boolean m_isPathOpen; 
    
    private int m_currentColor;
    private int m_currentSize;
    
    /**
     * Zero-based index of the shown page; getPageNum and the page counter add one.
     */
    private int m_idx = 0;         
    private Notebook m_notebook;
    
    private Paint    m_pen;
    private Paint    m_penBG;
    private Paint    m_penEraser;
    
    private Paint    m_curlEdgePaint;
    /**
     * Offset of the dragged corner from the bottom-right corner of the view; doDynamicCurl places
     * F at (w, h) minus this offset, plus 0.1 on each axis.
     */
    private PointF   m_movement;
    private PointF   m_oldMovement;
    /**
     * F as of the last step in which A was pinned at the left edge; while A stays pinned, F may
     * not move further right or higher than this.
     */
    private PointF   m_oldF;
    private PointF   m_finger;
    /**
     * Fold geometry: B and C are the bottom-right and top-right corners, A and D are where the
     * fold line meets the bottom and right edges, F is the folded-over corner, and E equals D
     * unless the fold passes above the top edge.
     */
    private PointF   m_A;
    private PointF   m_B;
    private PointF   m_C;
    private PointF   m_D;
    private PointF   m_E;
    private PointF   m_F;
    
    /**
     * Static, so every instance shares them and the most recently sized one sets them;
     * onTouchEvent reads them as the view bounds.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Full-screen snapshots of the two pages involved in a flip, rendered by setViews; null when
     * the page index is out of range, in which case that layer is skipped.
     */
    private Bitmap   m_foreground;
    private Bitmap   m_background;
    
    /**
     * Width of the side bands, 10% of the view width once sized, that act as flip zones rather
     * than drawing area.
     */
    private float    m_margin;
    /**
     * Horizontal distance m_movement travels per animation step, 15% of the view width.
     */
    private float    m_curlSpeed;
    private Rect     m_screenRect;
    private Rect     m_arrowRect;
    private static float viewScale;
    private Bitmap   m_bg;
    private Bitmap   m_leftArrow; 
    
    /**
     * False until the first onDraw, which recomputes the fold with the real view size.
     */
    private boolean  m_bIsViewDrawn;       
    private boolean  m_bIsFlipping;
    private boolean  m_bIsFlipRight;
    /**
     * Marks a flip started by deleteCurrentPage, whose index change is already made, so the end of
     * the flip must not call nextView.
     */
    private boolean  m_bIsDeleteFlip;
        
    private TextView m_textPageNum;
    
    /**
     * Set by each animation step and cleared by onDraw only after m_bIsInputAfterDrawEnabled is
     * raised at the end of a flip, so touches are refused until the final frame has been drawn.
     */
    private boolean  m_bIsTouchInputBlocked = false;
    private boolean  m_bIsInputAfterDrawEnabled = false;
    
    private FlipAnimationHandler m_animationHandler;
    
    private class FlipAnimationHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            flipAnimationStep();
        }
        
        /**
         * Drops any pending step before posting a new one, so at most one message with what 0 is
         * queued and repeated calls do not speed up the animation.
         */
        public void sleep(long delayMillis){
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
      }
        
    }
    
    public NotebookView(Context context) {
        super(context);
        // This order matters: resetClipEdge reads m_margin from initCanvas and m_movement from
        // initPageCurl. Before layout the width is 0, so these values stay provisional until
        // onSizeChanged and the first onDraw.
        initPageCurl(context);
        initCanvas();
        resetClipEdge();
    }

    public NotebookView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        initPageCurl(context);
        initCanvas();
        resetClipEdge();
    }
    
    private void initPageCurl(Context context){
        // Empty before layout; onSizeChanged replaces it.
        m_screenRect = new Rect(0, 0, getWidth(), getHeight());
        setPadding(3, 3, 3, 3);
        setFocusable(true);
        setFocusableInTouchMode(true);              
        
        m_movement    = new PointF(0, 0);
        m_finger      = new PointF(0, 0);
        m_oldMovement = new PointF(0, 0);
        
        m_animationHandler = new FlipAnimationHandler();
        
        m_curlEdgePaint = new Paint();
        m_curlEdgePaint.setColor(Color.WHITE);
        m_curlEdgePaint.setAntiAlias(true);
        m_curlEdgePaint.setStyle(Paint.Style.FILL);
        // A shadow of radius 10 offset by (-5, 5) gives the folded corner its lifted look.
        m_curlEdgePaint.setShadowLayer(10, -5, 5, 0x99000000);
        

    }
    
    private void initCanvas(){       
        // Sizes below convert dp to pixels, with +0.5 for rounding; at density 2 the pen is
        // 4*2+0.5 = 8.5 px wide.
        final float scale = getResources().getDisplayMetrics().density;        
        Paint pen = new Paint();
        
        //normal color pen
        pen.setStrokeWidth((4 * scale) + 0.5f);
        pen.setStrokeCap(Paint.Cap.ROUND);
        pen.setStrokeJoin(Paint.Join.ROUND);
        pen.setStyle(Paint.Style.STROKE);
        pen.setColor(Color.BLACK);    
        // Copies are taken so the template can be reconfigured for the eraser without changing
        // m_pen.
        m_pen = new Paint(pen);
        
        //eraser paint
        pen.setStrokeWidth((25 * scale) + 0.5f); 
        pen.setColor(Color.WHITE);
        // The eraser is a wide white stroke; drawPage also passes it to drawPaint to fill the
        // whole canvas white, where the stroke settings do not matter.
        m_penEraser = new Paint(pen);
   
        m_margin = getWidth()*0.1f;
        m_arrowRect = new Rect(0, getWidth() - (int)m_margin, (int)m_margin, (int)m_margin);
        m_notebook   = new Notebook();
        //background image is drawn only over white pixels
        m_penBG = new Paint();
        // Tolerance 0 means only pixels exactly equal to white receive the paper, so every
        // non-white stroke pixel stays visible, while eraser strokes let the paper show again.
        m_penBG.setXfermode( new AvoidXfermode( Color.WHITE, 0, AvoidXfermode.Mode.TARGET ) );        
        
        m_bg = BitmapFactory.decodeResource(getResources(), R.drawable.img_regularpaper);
        m_leftArrow = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_left);       
        
        viewScale = scale;
        m_currentColor = Color.BLACK; 
        m_currentSize = Constants.SIZE_MEDIUM;  
        m_isPathOpen = false;      
    }
    
    private void resetClipEdge(){
        final float margin = m_margin;
        final float w = getWidth();
        final float h = getHeight();
        
        //center gesture on page turn animation in the lower right corner
        m_movement.set(margin, margin);
        m_oldMovement.set(0,0);
        
        //mark 6 points for edge animation
        m_A = new PointF(margin,0);
        // B and C stay fixed at the right-hand corners; A, D, E and F are placeholders until
        // doDynamicCurl recomputes them.
        m_B = new PointF(w,     h);
        m_C = new PointF(w,     0);
        m_D = new PointF(0,     0);
        m_E = new PointF(0,     0);
        m_F = new PointF(0,     0);
        m_oldF = new PointF(0,0);
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ){        
        // The spec sizes are taken regardless of mode, so the view fills whatever size the parent
        // offers.
        int finalWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int finalHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        setMeasuredDimension( finalWidth, finalHeight );
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ){
        screenWidth = getWidth();
        screenHeight = getHeight();
        m_screenRect = new Rect(0, 0, getWidth(), getHeight());
        // Margin and curl speed scale with width; at w = 720 the margin is 72 px and each step
        // moves 108 px.
        m_margin = screenWidth * 0.1f;             
        m_curlSpeed = screenWidth * 0.15f;
        // The arrow occupies a margin-sized square in the bottom-left corner, inside the left flip
        // zone.
        m_arrowRect = new Rect(0, screenHeight - (int)m_margin, (int)m_margin, screenHeight);   
    }    
    
    private Path createBackgroundPath(){
        // Traces A, B, C, D: the area of the page beyond the fold line, where the page underneath
        // shows.
        Path path = new Path();
        path.moveTo(m_A.x, m_A.y);
        path.lineTo(m_B.x, m_B.y);
        path.lineTo(m_C.x, m_C.y);
        path.lineTo(m_D.x, m_D.y);
        path.lineTo(m_A.x, m_A.y);
        
        return path;
    }
    
    private void drawBackground(Canvas canvas, Rect r, Paint paint){
        if (m_background != null) {
            Path mask = createBackgroundPath();
            canvas.save();
            // Clipping inside save/restore keeps the mask from affecting the curl edge drawn
            // afterward.
            canvas.clipPath(mask);
            canvas.drawBitmap(m_background, null, r, paint);
            canvas.restore();
        }
    }
    
    private void drawForeground(Canvas canvas, Rect r, Paint paint){
        if (m_foreground != null) {
            canvas.drawBitmap(m_foreground, null, r, paint);
        }
    }
    
    private void drawPage(Canvas c, NotebookPage p){
        
        // Fills the whole canvas white first, since drawPaint ignores stroke width.
        c.drawPaint(m_penEraser);
            
        int size = p.getNumPaths();
        
        for (int i = 0; i < size; i++) {
            Path path = p.getDrawPath(i);
            
            int color = p.getPathColor(i);
            
            // Stored sizes are in dp; the +0.5 rounds to the nearest pixel.
            float penWidth = (p.getPathSize(i) * viewScale) + 0.5f;           
            switch (color) {
                // White paths are eraser strokes and always use the fixed 25 dp eraser width,
                // whatever size was stored.
                case Color.WHITE:
                    c.drawPath(path, m_penEraser);
                    break;
                default:
                    // m_pen is shared, so color and width are set again for every path.
                    m_pen.setColor(color);
                    m_pen.setStrokeWidth(penWidth);
                    c.drawPath(path, m_pen);             
            }
        }
        
        // Drawn after the strokes, so the paper fills only the white pixels left around them.
        c.drawBitmap(m_bg, null, m_screenRect, m_penBG);
        
        // The left arrow shows whenever an earlier page exists.
        if (m_idx > 0) {
            c.drawBitmap(m_leftArrow, null, m_arrowRect, null);
        }
    }
    
    private void drawCurlEdge(Canvas canvas){
        // The quadrilateral A, D, E, F is the back of the folded corner, filled white with the
        // shadow of m_curlEdgePaint; with E equal to D it is the triangle A, D, F.
        Path path = new Path();
        path.moveTo(m_A.x, m_A.y);
        path.lineTo(m_D.x, m_D.y);
        path.lineTo(m_E.x, m_E.y);
        path.lineTo(m_F.x, m_F.y);
        path.lineTo(m_A.x, m_A.y);
        canvas.drawPath(path, m_curlEdgePaint);
    }

    @Override
    protected void onDraw(Canvas canvas){

        // By the first draw the view is laid out, so the fold is reset and the resting corner curl
        // computed with the real width and height.
        if (m_bIsViewDrawn == false) {
            m_bIsViewDrawn = true;
            resetClipEdge();
            doDynamicCurl();
        }

        if (!m_bIsFlipping) {
            drawPage(canvas, m_notebook.getPage(m_idx));
            int numPages = m_notebook.getNumPages();
            // The resting corner curl is drawn only when a later page exists.
            if (numPages > 1 && m_idx < numPages -1) {
                drawCurlEdge(canvas);
            }            
        } else {
            // During a flip the cached foreground fills the screen, the background covers the area
            // beyond the fold, and the curl edge is painted over the fold line.
            canvas.drawColor(Color.WHITE);    
            drawForeground(canvas, m_screenRect, null);
            drawBackground(canvas, m_screenRect, null);
            drawCurlEdge(canvas);    
        }
        // Runs after the last flip frame is drawn, so touch input returns only once the flipped
        // page is on screen.
        if(m_bIsInputAfterDrawEnabled){
            m_bIsTouchInputBlocked = false;
            m_bIsInputAfterDrawEnabled = false;
        }
    }
    
    private void updatePageNumText(){
        if(m_textPageNum != null){
            final int currentPageNum = m_idx + 1;
            // Shows, for example, "- 3 / 7 -" on the third of seven pages.
            m_textPageNum.setText("- "+currentPageNum+" / "+m_notebook.getNumPages()+" -" );   
        }    
    }

    private void doDynamicCurl(){
        final int w = getWidth();
        final int h = getHeight();

        // F is the dragged corner, (w, h) minus m_movement, so deltaX below equals m_movement.x -
        // 0.1.
        m_F.x = (w - m_movement.x + 0.1f);
        m_F.y = (h - m_movement.y + 0.1f);

        // m_A still holds the previous step's value here; if A was pinned at the left edge, F is
        // held back from moving right of or above where it was when pinned.
        if (m_A.x == 0 ) {
            m_F.x = Math.min(m_F.x, m_oldF.x);
            m_F.y = Math.max(m_F.y, m_oldF.y);
        }

        final float deltaX = w - m_F.x;
        final float deltaY = h - m_F.y;
        // The fold line is the perpendicular bisector of segment BF; BH is half its length and
        // alpha its angle to the bottom edge.
        final float BH = (float) (Math.sqrt(deltaX*deltaX + deltaY*deltaY) / 2);
        final double tangAlpha = deltaY / deltaX;
        final double alpha = Math.atan(deltaY / deltaX);
        final double _cos = Math.cos(alpha);
        final double _sin = Math.sin(alpha);

        // BH / cos(alpha) equals (dx*dx + dy*dy) / (2*dx). With w = 1000, h = 1600 and m_movement
        // = (100, 100), dx = dy = 99.9, so A.x is about 900.1 and D.y about 1500.1: a right
        // triangle cut from the corner.
        m_A.x = (float) (w - (BH / _cos));
        m_A.y = h;

        m_D.y = (float) (h - (BH / _sin));
        m_D.x = w;

        m_A.x = Math.max(0, m_A.x); //make sure that A.x is non-negative

        // A pinned at 0 records F so later steps can hold F in place, as checked above.
        if (m_A.x == 0) {
            m_oldF.x = m_F.x;
            m_oldF.y = m_F.y;
        }

        m_E.x = m_D.x;
        m_E.y = m_D.y;

        //fold reaches above the top edge: clip D and E to it
        if ( m_D.y < 0 ) {
            m_D.x = w + (float) (m_D.y * tangAlpha);
            m_E.y = 0;
            m_E.x = w + (float) (Math.tan(2*alpha) * m_D.y);
        }
    }
    
    private void flipAnimationStep(){
        if(m_bIsFlipping){
            final int w = getWidth();
            m_bIsTouchInputBlocked = true;
            // Forward flips grow m_movement.x, moving the corner left across the page; backward
            // flips start at 2w and shrink it.
            float s = m_curlSpeed;
            if (!m_bIsFlipRight) s = -s;
            m_movement.x = m_movement.x+s;
            
            doDynamicCurl();

            //once A reaches the left edge, or F is back at the right margin, we can switch to new view
            if ((m_A.x < 1) || (m_F.x > w - m_margin)) {
                // With w = 1000 and a step of 150, a forward flip starting from 100 ends on the
                // 13th step, at m_movement.x = 2050, where A.x would fall below zero and is
                // pinned.
                m_bIsFlipping = false;
                resetClipEdge();
                // Backward and delete flips have already changed m_idx, so only a plain forward
                // flip advances here.
                if (m_bIsFlipRight && !m_bIsDeleteFlip) {
                    nextView();
                }
                // Recomputes the resting corner curl for the page now shown.
                doDynamicCurl();
                m_bIsInputAfterDrawEnabled = true;
                updatePageNumText();
            } else {
                // Schedules the next step in 5 ms through the handler.
                m_animationHandler.sleep(5);
            }
            invalidate();
        }      
        
    }
    
    private void nextView() {
        m_idx = m_idx + 1 ;
        // Caches the new page as foreground and the one after it as background.
        setViews( m_idx, m_idx + 1 );
    }

    private void previousView() {
        final int temp = m_idx;
        m_idx = m_idx - 1;
        // The previous page becomes the foreground and the page being left the background; the
        // area beyond the fold shows it and shrinks as m_movement decreases.
        setViews( m_idx, temp );
    }
    
    private void setViews(int foreground, int background) {
        if ( foreground >= 0 ) {
            // Each call renders a fresh bitmap of the view size.
            m_foreground = getBmp(m_notebook.getPage(foreground));
        } else {
            m_foreground = null;
        }
        
        if ( background < m_notebook.getNumPages() ) {
            m_background = getBmp(m_notebook.getPage(background));
        } else {
            m_background = null;
        }
        
    }    
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Returning false declines the event while a flip is animating.
        if ( m_bIsTouchInputBlocked  ){
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        boolean value = false;
        // Bounds come from the static size fields set in onSizeChanged.
        int w = screenWidth;
        int h = screenHeight;
        NotebookPage nbp = m_notebook.getPage(m_idx);
        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                //Hide pen options.
                MainActivity mainactivity = ((MainActivity)NotebookView.this.getContext());
                mainactivity.hidePenOptions();
                // Only presses strictly between the side margins draw; a press in either margin
                // band starts a flip instead.
                if ( (x < w - m_margin) && (x > m_margin) ) 
                {   
                    if ( !m_isPathOpen ) {
                        m_isPathOpen = true;
                        if (!m_isEraser) {
                            nbp.newPath(x, y, m_currentSize, m_currentColor);
                        }
                        else {
                            nbp.newPath(x, y, Color.WHITE);
                        }
                        
                    }
                    else {
                        // A press while a path is still open, left so by a release near an edge,
                        // appends this point and marks the path ended instead of starting a new
                        // one.
                        m_isPathOpen = false;
                        if (!m_isEraser) {
                            nbp.addPointToPath(x, y, m_currentSize, m_currentColor);
                        }
                        else {
                            nbp.addPointToPath(x, y, Constants.SIZE_ERASER, Color.WHITE);
                        }
                        invalidate();
                    }
                    value = true;
                    
                } else {                   
                    m_finger.x = x;
                    m_finger.y = y;
                    m_oldMovement.x = x;
                    m_oldMovement.y = y;

                    // The right half of the screen flips forward and the left half flips back; on
                    // the last or first page the press is consumed without effect.
                    if (m_oldMovement.x > (w >>1)) {       
                        if ( (m_idx < m_notebook.getNumPages() - 1)) {
                            m_bIsFlipRight = true;
                            m_bIsFlipping    = true;
                            m_bIsDeleteFlip  = false;
                            // The corner starts one margin in from the bottom-right corner, the
                            // resting curl position.
                            m_movement.x = m_margin;
                            m_movement.y = m_margin;
                            setViews(m_idx, m_idx+1);                            
                        } else {
                            return true;
                        }

                    } else {
                        if (m_idx > 0) {
                            m_bIsFlipRight = false;
                            m_bIsFlipping = true;
                            m_bIsDeleteFlip = false;
                            // previousView moves m_idx back now, before the animation runs.
                            previousView();
                            // Starting at 2w places F a full width left of the view, so the fold
                            // at first covers nearly the whole page.
                            m_movement.x = w << 1;
                            m_movement.y = m_margin;  
                        }else{
                            return true;
                        }                      
                    }


                    value = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Points are added only while a stroke is open and no flip runs, and points
                // outside the view are dropped; the result is true for any open stroke, even when
                // the point is dropped.
                if (!m_bIsFlipping && m_isPathOpen) {
                    if (x > 0 && x < w && y > 0 && y < h) {
                        //ignore points in the lower right corner
                        if ( (x >= w - m_margin) && (y >= h - m_margin) ) 
                        {

                        } else {

                            if (!m_isEraser) {
                                nbp.addPointToPath(x, y, m_currentSize, m_currentColor);
                            }
                            else {
                                nbp.addPointToPath(x, y, Constants.SIZE_ERASER, Color.WHITE);
                            }
                            invalidate();

                        }

                    }
                    value = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // The release starts the animation; later steps come from the handler.
                if (m_bIsFlipping) {

                    m_finger.x = x;
                    m_finger.y = y;                    
                    flipAnimationStep(); 
                    value = true;
                }
                else if (m_isPathOpen) {
                    // A release within a margin of any edge keeps the path open and only adds the
                    // point, so the next press continues it.
                    if (x >= w - m_margin || x <= m_margin || y >= h - m_margin || y <= m_margin) {
                        if (!m_isEraser) {
                            nbp.addPointToPath(x, y, m_currentSize, m_currentColor);
                        }
                        else {
                            nbp.addPointToPath(x, y, Constants.SIZE_ERASER, Color.WHITE);
                        }
                        invalidate();
                    }
                    else {
                        // A release in the interior ends the stroke through closePath.
                        m_isPathOpen = false;
                        nbp.closePath(x, y);
                        invalidate();
                    }
                    value = true;
                }
                
                break;
        }
        return value;
    }
    
    public void setPageNumberView(TextView tv){
        m_textPageNum = tv;
    }
    
    public Bitmap getCurrentBmp(){
        NotebookPage page = m_notebook.getPage(m_idx);
        return getBmp(page);
    }
    
    public Bitmap getBmp(NotebookPage page) {
        // Renders the page offscreen into a new RGB_565 bitmap, which has no alpha channel.
        if ( getWidth() >=0 && getHeight()>=0) {
            Bitmap bmp   = Bitmap.createBitmap( getWidth(), getHeight(), Bitmap.Config.RGB_565);
            Canvas offscreen = new Canvas( bmp );
            drawPage(offscreen, page);
            return bmp;
        }
        
        return null;
    }     

    public void setNotebook(Notebook newNotebook) {
        m_notebook = newNotebook;
        // The new notebook opens at its first page.
        m_idx = 0;
        // The page look indexes Constants.PAGE_RES_IDS, so it must be a valid index into that
        // array.
        m_bg = BitmapFactory.decodeResource(getResources(), 
                Constants.PAGE_RES_IDS[newNotebook.getPageLook()]);
        
        updatePageNumText();        
    }
    
    public Notebook getNotebook(){
        return m_notebook;
    }
    
    public void setPenSize(int p_size)
    {
        m_currentSize = p_size;
    }
    
    public void setPen(int p_color)
    {
        // Choosing a color also leaves eraser mode.
        m_isEraser = false;
        m_currentColor = p_color;
    }
    
    public int getPen() {
        return m_currentColor;
    }
    
    public int getPenSize() {
        return m_currentSize;
    }
    
    public int getPageNum()
    {
        return m_idx+1;
    }

    public void switchToPen() {
        m_isEraser = false;
    }
    
    public void switchToEraser() {
        m_isEraser = true;
    }
    
    public void clearPage(){
        m_notebook.clearPage(m_idx);
        invalidate();
    }
    
    public void addPage(){
        // The counter text is refreshed so its total includes the new page.
        m_notebook.addPage();
        updatePageNumText();
        invalidate();
    }
    
    public void deleteCurrentPage(){
        // A lone page is never deleted; the call then does nothing.
        if (m_notebook.getNumPages() > 1) {
            if (m_idx > 0) {
                m_bIsFlipRight = false;
                m_bIsFlipping = true;
                m_bIsDeleteFlip = true;
                final int temp = m_idx;
                m_idx = m_idx - 1;
                // The bitmaps are rendered before deletePage, so the deleted page still exists
                // when it is drawn as the background the flip uncovers.
                setViews(m_idx, temp);                          
                m_notebook.deletePage(temp);
                // As in a backward swipe, the fold starts a width left of the view and sweeps
                // right to reveal the previous page.
                m_movement.x = getWidth() << 1;
                m_movement.y = m_margin;

            } else {
                // On the first page the flip goes forward over the next page, while m_idx stays 0
                // and m_bIsDeleteFlip stops the final step from advancing it.
                m_bIsFlipRight = true;
                m_bIsFlipping = true;
                m_bIsDeleteFlip = true;
                m_movement.x = m_margin;
                m_movement.y = m_margin;
                setViews(m_idx, m_idx+1);                
                m_notebook.deletePage(m_idx);

            }           
            // Unlike a swipe, which waits for ACTION_UP, the animation starts at once.
            flipAnimationStep();
        }
    }
    

}
