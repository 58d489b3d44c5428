/*
 * Lets the player send save records to a server, or fetch one back, by picking from a list of
 * slots that update() builds. load() runs a small state machine on mode. In the list mode it moves
 * the cursor and asks for confirmation. When the answer arrives through entry, it switches to the
 * send or receive mode and starts a worker thread running run(). run() moves the data in
 * 51200-byte chunks queued in pendingChunks, sets done and then clears worker. load() polls worker
 * and done to store the received data, finish, or offer a retry. render() draws the list, or a
 * percentage computed from totalChunks and the chunks still queued.
 */
package app.cooking;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import app.core.ArrayUtil;
import app.field.PlayfieldView;
import ralrarex.android.component.ButtonSkin;
import ralrarex.android.io.SaveStore;
import ralrarex.android.system.ByteStream;
import ralrarex.android.system.NetUtil;
import ralrarex.android.system.RuntimeError;
import ralrarex.android.ui.AppException;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.SaveInfo;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;
import ralrarex.android.util.TextUtil;
import ralrarex.app.config.AppConfig;

/**
 * 存档发送
 */
public final class SaveTransferForm extends GameForm implements Runnable {
  /**
   * Values of mode; each one also indexes a row of modeProperties in setMode.
   */
  private static final int MODE_DATA = 0;
  private static final int MODE_SEND = 1;
  private static final int MODE_RECEIVE = 2;
  // indices into ArrayUtil.settingCodes applied when a mode is entered
  private static final int[][] modeProperties = {{0, 2}, {0, 0}, {0, 0}};
  /**
   * Advanced once per load() call; render uses it for the animated dots.
   */
  private int tickCounter;
  /**
   * Built in update() as year.month.day_hour.minute.second and sent as the date parameter with
   * every uploaded chunk.
   */
  private String timestamp;
  /**
   * Written by the worker thread; load() reads it only after worker is null, and it is true only
   * when run() got through every chunk without throwing.
   */
  private volatile boolean done;
  private int mode;
  /**
   * Rows are String arrays: [0] is the id, [1] the label, and further fields depend on the id, as
   * addEntry shows; only rows longer than two fields react to the confirm key.
   */
  private Vector entries;
  private int cursor;
  /**
   * The cursor captured when a transfer starts, so buildPayload reads the row that was chosen even
   * if the cursor moves later.
   */
  private int selectedIndex2;
  /**
   * Non-null while run() is working; load() treats null as finished.
   */
  private volatile Thread worker;
  /**
   * For sending, holds Object[]{bytes, file name, index}; for receiving, holds int[]{offset,
   * length}. An element is removed only after its request returns, so a retry resumes at the first
   * unfinished chunk; null means nothing is prepared yet.
   */
  private Vector pendingChunks;
  /**
   * Receive buffer, sized from the byte count the server reports.
   */
  private byte[] data;
  private int totalChunks;
  /**
   * Non-null only when built from a Throwable; it adds the error row (id -3) to the list.
   */
  private String errorText;

  public SaveTransferForm() {
    super(3);
  }

  public SaveTransferForm(final Throwable error) {
    super(3);
    this.errorText = null;
    if(error != null) {
      this.errorText = "";
      if(NetUtil.getErrorSource() != null) {
        String source = NetUtil.getErrorSource();
        // 47 is '/', so only the last path segment is kept; 46 below is '.', which cuts off the
        // extension.
        int slash = source.lastIndexOf(47);
        if(slash != -1) {
          source = source.substring(slash + 1);
        }

        int dot = source.lastIndexOf(46);
        this.errorText = this.errorText + (dot != -1 ? source.substring(0, dot) : source) + "," + NetUtil.getErrorLine() + "\n";
      }

      // Throwable.toString() begins with the fully qualified class name, so cutting at the short
      // name drops the package prefix: "x.y.Foo: msg" becomes "Foo: msg".
      String message = "" + error;
      String name = error.getClass().getName();
      int dot = name.lastIndexOf(46);
      if(dot != -1) {
        name = name.substring(dot + 1);
      }

      int start = message.indexOf(name);
      if(start != -1) {
        message = message.substring(start);
      }

      if(error instanceof RuntimeError) {
        message = message + ",-1";
      }

      this.errorText = this.errorText + (error instanceof AppException ? message + ",-1" : message);
    }

  }

  /**
   * Slot ids carry a tens digit of 1 for interrupt (auto) slots and 0 for regular saves, and the
   * units digit gives the slot. For example, id 11 is auto slot 1: its title is texts[7], its
   * money is texts[9], its date is settings[9], and its store record is 4. A date of -1 marks an
   * empty slot, which gets a two-field row that is greyed out and cannot be selected.
   */
  private void addEntry(int id, String label) {
    if(id >= 0) {
      boolean auto = id / 10 == 1;
      int slot = id % 10;
      String title = ArrayUtil.record.texts[(auto?6:2) + slot];
      String money = ArrayUtil.record.texts[(auto?8:4) + slot];
      int date = ArrayUtil.record.settings[(auto?8:6) + slot];
      if(date == -1) {
        this.entries.addElement(new String[]{String.valueOf(id), label});
      } else {
        // Byte size of the slot's record (1 or 2 for saves, 3 or 4 for auto slots); any failure
        // counts as 0.
        int size;
        try {
          SaveStore store = SaveStore.open(0);
          size = store.size((auto?3:1) + slot);
        } catch (Exception e) {
          size = 0;
        }

        this.entries.addElement(new String[]{String.valueOf(id), label, String.valueOf(size), title, String.valueOf(date), money});
      }
    } else if(id == -1) {
      // Sums the size of every record in store 0 for the "all data" row; a failure leaves the
      // partial or zero total.
      int total = 0;
      try {
        SaveStore store = SaveStore.open(0);
        int count = store.count();
        for(int i = 0; i < count; ++i) {
          total += store.size(i);
        }
      } catch (Exception e) {
      }

      this.entries.addElement(new String[]{String.valueOf(id), label, String.valueOf(total)});
    } else if(id == -2) {
      this.entries.addElement(new String[]{String.valueOf(id), label, String.valueOf(0)});
    } else {
      // A size of -1 makes render skip the size column for this row.
      this.entries.addElement(new String[]{String.valueOf(id), label, String.valueOf(-1)});
    }
  }

  /**
   * Stores the mode, then passes the two settingCodes chosen by modeProperties for that mode to
   * setValue.
   */
  private void setMode(final int mode) {
    this.mode = mode;
    int[] properties = modeProperties[this.mode];
    if(properties != null) {
      this.setValue(ArrayUtil.settingCodes[properties[0]], ArrayUtil.settingCodes[properties[1]]);
    }

  }

  /**
   * With sprites loaded, this delegates to selectByKeys. Otherwise it shows a native Dialog that
   * blocks until answered. A tab (char 9) in choices means a two-choice dialog (type 3). Its
   * answer is wrapped in a CookingScreen(1) stored in entry, so load() picks it up on its next
   * call: dialog result 4 becomes 0, meaning confirm, and anything else becomes 1.
   */
  private void confirm(String message, String choices) {
    if(ArrayUtil.sprites != null) {
      this.selectByKeys(message, choices);
    } else {
      int type = 0;
      if(choices.indexOf(9) != -1) {
        type = 3;
      }

      Dialog dialog = new Dialog(type, "信息");
      dialog.setMessage(message);
      int result = dialog.show();
      if(type == 3) {
        this.entry = new CookingScreen(1);
        if(result == 4) {
          this.entry.result = 0;
        } else {
          this.entry.result = 1;
        }
      }
    }

  }

  /**
   * Builds a text info block and a binary stream for the selected row, then splits them into
   * chunks. For example, type 11 gives info ending in "auto2" and sends record 4, while type 0
   * gives "save1" and sends record 1.
   */
  private void buildPayload() {
    int type = Integer.parseInt(((String[])this.entries.elementAt(this.selectedIndex2))[0]);
    String header = "dev=" + ArrayUtil.deviceId + "\n" + "ver100" + "\n" + "err=" + ArrayUtil.record.texts[10] + "\n";
    String info;
    if(type == -1) {
      info = header + "system";
    } else if(type == -2) {
      info = header + "all";
    } else if(type / 10 == 1) {
      info = header + "auto" + (type % 10 + 1);
    } else {
      info = header + "save" + (type % 10 + 1);
    }

    // header "save", format version 0, revision 2
    ByteStream stream = new ByteStream();
    StreamUtil.writeByte(stream, (byte)115);
    StreamUtil.writeByte(stream, (byte)97);
    StreamUtil.writeByte(stream, (byte)118);
    StreamUtil.writeByte(stream, (byte)101);
    StreamUtil.writeByte(stream, (byte)48);
    StreamUtil.writeByte(stream, (byte)2);
    // A single slot is sent as its type byte followed by that record's bytes.
    if(type >= 0) {
      int record = (type / 10 == 1 ? 3 : 1) + type % 10;
      try {
        byte[] bytes = SaveStore.read(0, record);
        StreamUtil.writeByte(stream, (byte)type);
        StreamUtil.writeBytes(stream, bytes, true);
      } catch (Exception e) {
        // On a read failure, the error is added to the info text and type becomes -1, so the block
        // below sends every record instead.
        info = info + "\nfailed-read[" + e.toString() + "]";
        // fall back to sending every record
        type = -1;
      }
    }

    // Records are written in store index order; a full restore reads them back in the same order.
    if(type == -1) {
      StreamUtil.writeByte(stream, (byte)type);
      SaveStore store = SaveStore.open(0);
      int count = store.count();
      for(int i = 0; i < count; ++i) {
        StreamUtil.writeBytes(stream, store.read(i), true);
      }
    }

    // Writes two empty blocks, which the receive path reads and discards.
    if(type == -2) {
      StreamUtil.writeByte(stream, (byte)type);
      StreamUtil.writeBytes(stream, null, true);
      StreamUtil.writeBytes(stream, null, true);
    }

    // The info text is always the first chunk (file "info", index "0"). The stream follows in
    // 51200-byte "save" chunks numbered from 0. For example, 120000 bytes give chunks of 51200,
    // 51200 and 17600 at indices 0, 1 and 2, so totalChunks is 4.
    this.pendingChunks = new Vector();
    this.pendingChunks.add(new Object[]{info.getBytes(), "info", "0"});
    int index = 0;
    int offset = 0;
    while(offset < stream.length()) {
      int length = stream.length() - offset;
      if(length > 51200) {
        length = 51200;
      }

      this.pendingChunks.add(new Object[]{stream.getBytes(offset, length, null), "save", String.valueOf(index)});
      offset += 51200;
      index++;
    }

    this.totalChunks = this.pendingChunks.size();
  }

  @Override
  public final void render(Graphics g) {
    super.render(g);
    // Centers a 240x240 drawing area on the screen.
    g.translate((this.screen.getWidthPercent() - 240) / 2, (this.screen.getHeightPercent() - 240) / 2);
    try {
      if(this.isCurrentAndReady()) {
        // Panel height is 48 plus 35 for each slot row plus 19 for each other row. For example,
        // four slots and the "all data" row give 48 + 140 + 19 = 207.
        int height = 48;
        for(int i = 0; i < this.entries.size(); i++) {
          if(Integer.parseInt(((String[])this.entries.elementAt(i))[0]) >= 0) {
            height += 35;
          } else {
            height += 19;
          }
        }

        int[] frame;
        try {
          frame = this.layoutStyled(g, 220, height, "发送存档", 6, 6, 21, 80, 4);
        } catch (Exception e) {
          frame = new int[12];
          frame[0] = 120 - height / 2 + 15;
          frame[3] = 10;
          frame[1] = frame[3] + 220;
          frame[2] = frame[0] + height - 15;
          frame[9] = frame[3] + 6;
          frame[7] = frame[1] - 6;
          frame[6] = frame[0] + 6;
          frame[8] = frame[2] - 21;
        }

        int textX = frame[9] + 10;
        int y = frame[6] + 6;
        if(mode == MODE_DATA) {
          for(int i = 0; i < this.entries.size(); i++) {
            String[] row = (String[])this.entries.elementAt(i);
            boolean hasData = row.length > 2;
            int id = Integer.parseInt(row[0]);
            String label = row[1];
            int rowX = frame[9] + 10;
            int rowWidth = frame[7] - frame[9] - 20;
            int extra = 0;
            // Slot rows get a 16-pixel second line for the date and money.
            if(id >= 0) {
              extra = 16;
            }

            if(cursor == i) {
              g.setColor(200, 200, 255);
              g.fillRect(rowX - 6, y - 2, rowWidth + 12, extra + 16);
            }

            // The key 0x20000|i masks to 131072, which getInt and setValue map to the cursor.
            PlayfieldView.drawItemStyled(g, 3, rowX - 6, y - 2, rowWidth + 12, 16, 0x20000 | i, ButtonSkin.obtain().setRect(0, 0, 10, extra + 10));
            if(hasData) {
              g.setColor(30, 30, 30);
            } else {
              g.setColor(128, 128, 128);
            }

            if(id >= 0) {
              g.drawText(label, textX + 20, (hasData?0:10) + y);
            } else {
              g.drawText(label, textX, y);
            }

            if(hasData && Integer.parseInt(row[2]) != -1) {
              // Size is rounded up to whole kilobytes: 1 byte and 1024 bytes both show "1k", and
              // 1025 bytes shows "2k".
              g.drawText((Integer.parseInt(row[2]) + 1023) / 1024 + "k", frame[7] - 10, y, 4);
            }

            if(id >= 0) {
              // The title is centered between a point 80 pixels past the row's left edge and one
              // 34 pixels inside the frame's right edge.
              int left = rowX + 20 + 60;
              int right = frame[7] - 10 - 24;
              g.drawText(hasData ? row[3] : "", left + (right - left) / 2, y, 2);
            }

            int cursorY = y - 2;
            if(id >= 0) {
              cursorY += 8;
            }

            if(id >= 0) {
              y += 16;
              if(hasData) {
                // stored as year * 10000 + month * 100 + week, all zero-based
                int date = Integer.parseInt(row[4]);
                // For example, 10203 gives year 1, month 2 and week 3, which are shown as 2, 3 and
                // 4.
                int year = date / 10000;
                int month = date % 10000 / 100;
                int week = date % 100;
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawText(TextLayout.create("10,,+2"),
                    this.localizeAndJoin("<0>年<1>月<2>周",
                        StringUtil.pad(String.valueOf(year + 1), 2, ' ', false) + "\t"
                        + StringUtil.pad(String.valueOf(month + 1), 2, ' ', false) + "\t" + String.valueOf(week + 1)),
                    textX + 24 + 66 - 72, y, 17);
                g.drawText(this.formatMoney("元", Long.parseLong(row[5])), frame[7] - 10, y, 4);
              }
            }

            // Sprite 7 serves as the cursor and advances one frame per render; exceptions are
            // ignored so that missing sprites do not stop drawing.
            if(cursor == i && this.isCurrentAndReady()) {
              try {
                Sprite sprite = ArrayUtil.sprites.sprites[7];
                cursorY += 9;
                sprite.draw(g, rowX - 8, cursorY, ArrayUtil.sprites.animations);
              } catch (Exception e) {
              }

              try {
                ArrayUtil.sprites.sprites[7].nextFrame();
              } catch (Exception e) {
              }
            }

            // A separator line goes between rows but not after the last one.
            if(i < this.entries.size() - 1) {
              g.setColor(Graphics.rgb(206, 187, 153));
              g.drawLine(frame[9] + 2, y + 15, frame[7] - 3, y + 15);
              y += 3;
            }

            y += 16;
          }

          int bottomY = frame[8] + 4;
          g.setColor(60, 100, 200);
          g.drawText("请选择要发送的内容", 120.0F, bottomY, 2);
        } else if(mode == MODE_SEND) {
          int textY = frame[6] + (frame[8] - frame[6] - 28) / 2;
          Font font = g.getFont();
          g.setColor(30, 30, 30);
          String caption = TextUtil.localize("数据发送中");
          String dots = "";
          // Adds no dots for tickCounter % 16 in 0..4, one dot for 5..8, two for 9..12 and three
          // for 13..15.
          for(int d = 4; d < tickCounter % 16; d += 4) {
            dots = dots + ".";
          }

          // Finished chunks times 100 over the total: with 4 chunks and 1 still queued this shows
          // 75; before anything is prepared, totalChunks is 0 and this shows 0.
          int percent = totalChunks != 0 ? (totalChunks - (pendingChunks == null ? 0 : pendingChunks.size())) * 100 / totalChunks : 0;
          g.drawText(caption + dots, 105.0F - font.stringWidth(caption) / 2.0F, textY);
          g.drawText(percent + "%", 105.0F + font.stringWidth(caption) / 2.0F + 19.0F, textY);
          textY += 16;
          g.drawText("请不要按电源键。", 120.0F, textY, 2);
        } else if(mode == MODE_RECEIVE) {
          int textY = frame[6] + (frame[8] - frame[6] - 28) / 2;
          Font font = g.getFont();
          g.setColor(30, 30, 30);
          String dots = "";
          for(int d = 4; d < tickCounter % 16; d += 4) {
            dots = dots + ".";
          }

          int percent = totalChunks != 0 ? (totalChunks - (pendingChunks == null ? 0 : pendingChunks.size())) * 100 / totalChunks : 0;
          g.drawText("数据接收中" + dots, 105.0F - font.stringWidth("数据接收中") / 2.0F, textY);
          g.drawText(percent + "%", 105.0F + font.stringWidth("数据接收中") / 2.0F + 19.0F, textY);
          textY += 16;
          g.drawText("请不要按电源键。", 120.0F, textY, 2);
        }
      }
    } finally {
      g.translate(0, 0);
    }
  }

  @Override
  public final boolean update() {
    super.update();
    // Each call resets the list mode and rebuilds the rows in the order auto 1, save 1, auto 2,
    // save 2, all data, so slot sizes and summaries are read fresh.
    this.setMode(MODE_DATA);
    this.entries = new Vector();
    this.addEntry(10, this.localizeAndJoin("中断数据<0>", "1"));
    this.addEntry(0, this.localizeAndJoin("存档数据<0>", "1"));
    this.addEntry(11, this.localizeAndJoin("中断数据<0>", "2"));
    this.addEntry(1, this.localizeAndJoin("存档数据<0>", "2"));
    this.addEntry(-1, "发送所有数据");
    if(this.errorText != null) {
      this.addEntry(-3, "错误内容表示");
    }

    // Calendar fields 1, 2, 5, 11, 12 and 13 are year, zero-based month, day of month, hour of
    // day, minute and second; each one-digit value gets a leading zero, so an hour of 3 becomes
    // "03".
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(System.currentTimeMillis()));
    String year = "" + calendar.get(1);
    String month = "" + (calendar.get(2) + 1);
    if(month.length() == 1) {
      month = "0" + month;
    }

    String day = "" + calendar.get(5);
    if(day.length() == 1) {
      day = "0" + day;
    }

    String hour = "" + calendar.get(11);
    if(hour.length() == 1) {
      hour = "0" + hour;
    }

    String minute = "" + calendar.get(12);
    if(minute.length() == 1) {
      minute = "0" + minute;
    }

    String second = "" + calendar.get(13);
    if(second.length() == 1) {
      second = "0" + second;
    }

    this.timestamp = year + "." + month + "." + day + "_" + hour + "." + minute + "." + second;
    return true;
  }

  @Override
  public final int getInt(int key, int value) {
    // Drops the low 16 bits, so every key built as 0x20000|i reads the cursor; other keys go to
    // the superclass already masked.
    int masked = ~0xffff & key;
    int result;
    switch(masked) {
    case 131072:
      result = this.cursor;
      break;
    default:
      result = super.getInt(masked, value);
      break;
    }

    return result;
  }

  @Override
  public final boolean load() {
    // A pending confirmation answer in entry is handled first, then this tick's input.
    super.load();
    if(this.entry != null) {
      // Confirmation from the list starts a transfer. Clearing pendingChunks and totalChunks makes
      // run() prepare fresh chunks; id -4 selects receiving and any other id selects sending.
      if(this.mode == MODE_DATA && this.entry.result == 0) {
        int id = Integer.parseInt(((String[])this.entries.elementAt(this.cursor))[0]);
        this.selectedIndex2 = this.cursor;
        this.pendingChunks = null;
        this.totalChunks = 0;
        if(id == -4) {
          this.setMode(MODE_RECEIVE);
        } else {
          this.setMode(MODE_SEND);
        }

        this.worker = new Thread(this);
        this.worker.start();
      } else if(this.mode == MODE_SEND || this.mode == MODE_RECEIVE) {
        if(this.entry.result == 0) {
          this.worker = new Thread(this);
          this.worker.start();
        } else {
          if(this.pendingChunks != null) {
            this.pendingChunks.removeAllElements();
          }

          this.pendingChunks = null;
          this.setMode(MODE_DATA);
        }
      }

      // Cleared so each answer is handled only once.
      this.entry = null;
    }

    this.tickCounter = (this.tickCounter + 1) % Integer.MAX_VALUE;
    if(this.mode == MODE_DATA) {
      if(this.componentInfo.isRepeated(InputManager.KEY_UP)) {
        // Wraps around: with 5 rows, moving up from row 0 lands on row 4.
        this.cursor = (this.cursor - 1 + this.entries.size()) % this.entries.size();
      } else if(this.componentInfo.isRepeated(InputManager.KEY_DOWN)) {
        this.cursor = (this.cursor + 1) % this.entries.size();
      } else if(this.componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
        String[] row = (String[])this.entries.elementAt(this.cursor);
        // Two-field rows, the empty slots, ignore the confirm key.
        if(row.length > 2) {
          int id = Integer.parseInt(row[0]);
          if(id != -3) {
            if(id == -4) {
              this.confirm("接收存档", "确认\t取消");
              return true;
            }

            if(id == -1) {
              this.confirm("发送所有数据", "确认\t取消");
            } else if(id == -2) {
              this.confirm("全部发送", "确认\t取消");
            } else {
              int number = id % 10 + 1;
              if(id / 10 == 1) {
                this.confirm(this.localizeAndJoin("发送中断数据<0> ", String.valueOf(number)), "确认\t取消");
              } else {
                this.confirm(this.localizeAndJoin("发送存档数据<0> ", String.valueOf(number)), "确认\t取消");
              }
            }

            return true;
          }

          // Row -3 shows errorText instead of starting a transfer.
          if(ArrayUtil.sprites != null) {
            this.selectByKey(this.errorText);
          } else {
            // before the sprites are loaded (a boot error) the text shows in a native dialog, as confirm() does
            Dialog dialog = new Dialog(0, "错误内容表示");
            dialog.setMessage(this.errorText);
            dialog.show();
          }
        }
      } else if(ArrayUtil.pressed(2)) {
        return this.finish();
      }
    } else {
      if(this.mode == MODE_SEND) {
        // While the worker runs, each tick only waits.
        if(this.worker != null) {
          return true;
        }

        if(this.done) {
          // On success, texts[10] is cleared; buildPayload sends it as the err= line, so it goes
          // out only until a send succeeds.
          ArrayUtil.record.texts[10] = "";
          try {
            ArrayUtil.save();
          } catch (Exception e) {
          }

          Dialog dialog = new Dialog(0, "完成");
          dialog.setMessage("发送完成了。\n非常感谢您的协助。\n今后也请继续支持晨光乐园。还有我。");
          dialog.show();
          return this.finish();
        }

        // The answer to this prompt comes back through entry and is handled at the top of a later
        // call.
        this.confirm("发生了错误\n要重试吗？", "确认\t取消");
        return true;
      }

      if(this.mode == MODE_RECEIVE) {
        if(this.worker != null) {
          return true;
        }

        if(this.done) {
          try {
            // "save" header: otherwise the data is a single raw record
            if(7 <= this.data.length && this.data[0] == 115 && this.data[1] == 97 && this.data[2] == 118 && this.data[3] == 101) {
              ByteArrayInputStream stream = new ByteArrayInputStream(this.data);
              stream.skip(4L);
              StreamUtil.readByte(stream);
              byte revision = StreamUtil.readByte(stream);
              byte type = StreamUtil.readByte(stream);
              // Single-slot data is always written to record 1, whatever slot it was sent from,
              // and its summary goes into save slot 0's fields (settings[6], texts[4], texts[2]).
              if(type >= 0) {
                byte[] bytes = StreamUtil.readBytes(stream, true);
                SaveStore.writeRecord(0, 1, bytes);
                try {
                  SaveInfo info = new SaveInfo(ArrayUtil.saveSchema, ArrayUtil.saveSchemaTypes, ArrayUtil.saveSchemaSizes, ArrayUtil.saveSchemaCounts, ArrayUtil.saveSchemaLabels);
                  info.parse(bytes);
                  // Packs the date as values[1] * 10000 + values[2] * 100 + values[3], the layout
                  // that render decodes.
                  ArrayUtil.record.settings[6] = info.values[1] * 100 * 100 + info.values[2] * 100 + info.values[3];
                  ArrayUtil.record.texts[4] = String.valueOf(info.counts[0]);
                  ArrayUtil.record.texts[2] = info.labels[0];
                  ArrayUtil.save();
                } catch (Exception e) {
                }
              }

              if(type == -1) {
                // A full restore is accepted only with revision 2, the revision buildPayload
                // writes.
                if(revision != 2) {
                  Dialog dialog = new Dialog(2, "错误");
                  dialog.setMessage("数据没有互换性");
                  dialog.show();
                  this.setMode(MODE_DATA);
                  return true;
                }

                SaveStore store = SaveStore.open(0);
                int count = store.count();
                for(int i = 0; i < count; ++i) {
                  byte[] bytes = StreamUtil.readBytes(stream, true);
                  store.write(i, bytes);
                  // Record 0 has no slot summary. Record 1 maps to save slot 0, 2 to save slot 1,
                  // 3 to auto slot 0 and 4 to auto slot 1, matching the record numbers addEntry
                  // reads.
                  if(i != 0) {
                    try {
                      SaveInfo info = new SaveInfo(ArrayUtil.saveSchema, ArrayUtil.saveSchemaTypes, ArrayUtil.saveSchemaSizes, ArrayUtil.saveSchemaCounts, ArrayUtil.saveSchemaLabels);
                      info.parse(bytes);
                      boolean auto = i == 3 || i == 4;
                      int slot;
                      if(i == 3 || i == 1) {
                        slot = 0;
                      } else {
                        slot = 1;
                      }

                      ArrayUtil.record.settings[(auto?8:6) + slot] = info.values[1] * 100 * 100 + info.values[2] * 100 + info.values[3];
                      ArrayUtil.record.texts[(auto?8:4) + slot] = String.valueOf(info.counts[0]);
                      ArrayUtil.record.texts[(auto?6:2) + slot] = info.labels[0];
                    } catch (Exception e) {
                    }
                  }
                }

                try {
                  ArrayUtil.save();
                } catch (Exception e) {
                }
              }

              if(type == -2) {
                StreamUtil.readBytes(stream, true);
                StreamUtil.readBytes(stream, true);
              }

              stream.close();
            } else {
              // Without the header, the data is treated as one raw record for record 1; zero bytes
              // means the server had no file.
              if(this.data.length == 0) {
                Dialog dialog = new Dialog(0, "失败");
                dialog.setMessage("没有找到文件。");
                dialog.show();
                this.setMode(MODE_DATA);
                return true;
              }

              SaveStore.writeRecord(0, 1, this.data);
              SaveInfo info = new SaveInfo(ArrayUtil.saveSchema, ArrayUtil.saveSchemaTypes, ArrayUtil.saveSchemaSizes, ArrayUtil.saveSchemaCounts, ArrayUtil.saveSchemaLabels);
              info.parse(this.data);
              ArrayUtil.record.settings[6] = info.values[1] * 100 * 100 + info.values[2] * 100 + info.values[3];
              ArrayUtil.record.texts[4] = String.valueOf(info.counts[0]);
              ArrayUtil.record.texts[2] = info.labels[0];
              ArrayUtil.save();
            }
          } catch (Exception e) {
            Dialog dialog = new Dialog(2, "错误");
            dialog.setMessage("接收失败了。");
            dialog.show();
            this.setMode(MODE_DATA);
            return true;
          }

          Dialog dialog = new Dialog(0, "完成");
          dialog.setMessage("接收完成了。");
          dialog.show();
          return this.finish();
        }

        this.confirm("发生了错误\n要重试吗？", "确认\t取消");
        return true;
      }
    }

    return true;
  }

  @Override
  public final void setValue(int key, int value) {
    // Uses the same masking as getInt, so key 0x20000|i sets the cursor and other keys go to the
    // superclass.
    int masked = ~0xffff & key;
    switch(masked) {
    case 131072:
      this.cursor = value;
      break;
    default:
      super.setValue(masked, value);
      break;
    }

  }

  @Override
  public final boolean close() {
    super.close();
    return true;
  }

  @Override
  public final void run() {
    try {
      // Short pause before the first request; an interrupt only ends the pause early.
      Thread.sleep(100L);
    } catch (InterruptedException e) {
    }

    try {
      if(this.mode == MODE_SEND) {
        String url = AppConfig.serverUrl + "&ver=100";
        // The payload is built only on the first run, so a retry sends the chunks still queued.
        if(this.pendingChunks == null) {
          this.buildPayload();
        }

        while(this.pendingChunks.size() > 0) {
          Object[] chunk = (Object[])this.pendingChunks.elementAt(0);
          // Each chunk is sent with its file name, index and the timestamp from update(). The
          // chunk is removed only after the request returns, so a throw leaves it at the head of
          // the queue for the retry.
          NetUtil.request(url + "&file=" + chunk[1] + "&index=" + chunk[2] + "&date=(" + this.timestamp + ")", (byte[])chunk[0], true);
          chunk[0] = null;
          this.pendingChunks.removeElementAt(0);
        }
      } else if(this.mode == MODE_RECEIVE) {
        String url = AppConfig.serverUrl + "&ver=100&load=save.bin";
        if(this.pendingChunks == null) {
          // First asks the server for the total size; a reply starting "NG", or a negative number,
          // counts as failure.
          byte[] response = NetUtil.request(url + "&size=1", null, false);
          // server answers "NG" on failure
          if(1 < response.length && response[0] == 78 && response[1] == 71) {
            throw new IOException();
          }

          int size = Integer.parseInt(new String(response).trim());
          if(size < 0) {
            throw new IOException();
          }

          byte[] buffer = new byte[size];
          Vector chunks = new Vector();
          // Plans ranges of at most 51200 bytes: a size of 60000 gives {0, 51200} and {51200,
          // 8800}.
          for(int offset = 0; offset < size; ) {
            int length = size - offset > 51200 ? 51200 : size - offset;
            chunks.add(new int[]{offset, length});
            offset += length;
          }

          this.data = buffer;
          this.pendingChunks = chunks;
          this.totalChunks = this.pendingChunks.size();
        }

        while(this.pendingChunks.size() > 0) {
          int[] range = (int[])this.pendingChunks.elementAt(0);
          byte[] response = NetUtil.request(url + "&pos=" + range[0] + "&len=" + range[1], null, false);
          if(1 < response.length && response[0] == 78 && response[1] == 71) {
            throw new IOException();
          }

          // A reply must be no longer than the requested length and must fit inside the buffer at
          // its offset before it is copied.
          if(response.length > range[1] || range[0] < 0 || range[0] > this.data.length - response.length) {
            throw new IOException();
          }

          System.arraycopy(response, 0, this.data, range[0], response.length);
          this.pendingChunks.removeElementAt(0);
        }
      }

      // Reached only when every queued chunk has been handled; any Throwable leaves done false.
      this.done = true;
    } catch (Throwable e) {
      this.done = false;
    }

    // Cleared after done is set, because load() reads done only once it sees worker as null.
    this.worker = null;
  }

  @Override
  public final String toString() {
    return "SpForm:" + mode;
  }

}
