/*
 * MIDlet entry point that builds the canvas, game loop and controller and links their references
 * to each other. On first start it shows the canvas and starts both the canvas thread and the
 * loop. Pausing and resuming save and restore the canvas pause flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Army_assault_N240_320 extends MIDlet
{
  Display display = null;
  GameCanvas canvas;
  private GameLoop gameLoop;
  private GameController controller;
  private boolean paused = false;

  public Army_assault_N240_320()
  {
    super();

    // 创建对象并互相赋值，进行资源分配及初始化
    
    //设定游戏画面
    this.canvas = new GameCanvas();
    this.canvas.setFullScreenMode(true);
    
    //创建游戏循环模块
    gameLoop = new GameLoop();
    
    //创建游戏控制模块
    this.controller = new GameController(this);
    
    this.controller.loop = gameLoop;
    
    gameLoop.game = this.canvas;
    this.canvas.game = this.controller;
    // Gives the controller assigned just above a reference back to the canvas.
    this.canvas.game.game = this.canvas;
    this.canvas.menu.game = this.controller;
    this.canvas.scores.controller = this.controller;
    this.canvas.gun.game = this.controller;
        
    this.canvas.weapons.game = this.controller;
    this.canvas.rockets.owner = this.controller;
  }

  public void startApp()
  {
    // 首次运行程序（开机运行）时为
    // 取得Display，启动线程，开始运行。
    //从暂停中返回时为
    //恢复之前的暂停状态。

    if (display == null) {
      // Display stays null only until the first start, so threads are started once; later resumes
      // skip this block.
      display = Display.getDisplay(this);
      display.setCurrent(canvas);
      canvas.gameThread = new Thread(canvas);
      canvas.gameThread.start();
      gameLoop.start();
    }
    // The first start passes false here; later resumes restore the flag saved by pauseApp.
    canvas.paused = paused;
  }

  public void pauseApp()
  {
    // 一开启其他的application时
    // 保存当前的暂停状态，并暂停游戏。
    paused = canvas.paused;
    canvas.paused = true;
  }

  public void destroyApp(boolean unconditional)
  {
  }
}
