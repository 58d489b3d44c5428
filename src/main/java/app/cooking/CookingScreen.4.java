package app.cooking;

import app.field.PlayfieldView;

import core.Game;

import app.data.Building;
import app.data.Customer;
import app.data.DemographicTables;
import app.data.Mission;
import app.data.Person;

import game.unit.Dish;
import shop.Placement;
import game.unit.Unit2;
import shop.Worker;

import ralrarex.android.anim.Tween;
import ralrarex.android.res.ResourceLoader;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.SpriteSet;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.ObjectList;

/**
 * Draws the info panels chosen by mode2: 22 is facility details, 23 is the trial tasting, 28 is
 * choosing developers, and every other mode goes to drawPanel2.
 */
public final class CookingScreen extends GameForm {

	private int animFrame;
	private int frameCounter;
	private TextBox panel;
	private int budget;
	private int sub_mode2;
	private int detailCount;
	private SpriteSet[] dishSprites;
	private boolean activeMode2;
	private int cursor;
	private int[] iconPool;
	private int[][] slotDeltas;
	// -1 = no bounce, otherwise an index into the bounce offset table
	private int[][] ingredientSlots;
	private int[] pageTypes;
	private boolean[] checked;
	private int[] ids;
	private int[] counts3;
	public int completedFlag;
	public Placement placement;
	public Building facility;
	public Dish activeRecipe;
	public Customer player;
	public int[] iconSlots;
	public ObjectList reactions;
	private int cursor2=0;
	public int mode2;
	private int taste_vec;
	private int offsetX;
	private int offsetY;

	private void drawPanel(Graphics graphics){
		// pageTypes[cursor] picks the page: 0 is the overview with preview and stats, 1 is the
		// chef, 2 is the taste table.
		if(mode2==22){
			int[] ss=layoutRanged(graphics,218,186,placement!=null&&facility.category==3?"\u5ea7\u5e2d\u60c5\u62a5":"\u8bbe\u65bd\u60c5\u62a5",8,24,21,4,
					cursor,pageTypes.length);
			Unit2 sprite=placement!=null?placement.getUnit():null;
			int infoX=ss[9]+10;
			int lineY=adjustSlot(ss[6]);
			int labelX=ss[9]+10;
			int screen=pageTypes[cursor];
			if(screen==0||screen==1){
				// With upkeep, the name is centred in the left part and the upkeep goes on the
				// right; without it, the name is centred on the panel.
				if(facility.upkeep!=0){
					graphics.setColor(30,30,30);
					graphics.drawString(facility.name,ss[9]+(120-ss[9])/2,lineY,2);
					graphics.setColorValue(Graphics.rgb(60,100,200));
					graphics.drawString("\u7ef4\u6301\u8d39",120.0F,lineY,17);
					graphics.setColorValue(Graphics.rgb(30,30,30));
					graphics.drawString(facility.upkeep==0?"--":formatYuan((long)facility.upkeep),ss[7],lineY,4);
				}else{
					graphics.setColor(30,30,30);
					graphics.drawString(facility.name,120.0F,lineY,2);
				}
			}
			int[] baseStats=new int[3];
			int[] bonusStats=new int[3];
			int[] totalStats=new int[3];
			for(int j=0;j<3;j++){
				baseStats[j]=facility.baseStat(j);
				if(sprite==null){
					bonusStats[j]=facility.bonusStat(j);
					totalStats[j]=facility.totalStat(j);
				}else{
					bonusStats[j]=sprite.bonusStat(j);
					totalStats[j]=sprite.totalStat(j);
					// For a placed unit, stat 0 comes from totalIncome and the bonus is whatever
					// it exceeds the base by, e.g. base 100 and income 130 give a bonus of 30.
					if(j==0){
						bonusStats[j]=sprite.totalIncome-baseStats[j];
						totalStats[j]=sprite.totalIncome;
					}
				}
			}
			int[] tastes=facility.tastes;
			// A unit's own taste levels replace the facility's only when it reports an override.
			int[] tasteLevels=sprite!=null&&sprite.hasTasteOverride()?sprite.tasteOverride:tastes;
			int middleX=infoX+80;
			if(screen==0){
				int X;
				if(facility.category==3){
					X=infoX+100;
				}else{
					X=infoX+70;
				}
				int D=ss[6]+10;
				// rail draws the stat table on the right, so the preview clip below is narrowed to
				// end just left of the table.
				boolean rail=facility.hasFlag(256)&&facility.isOpen();
				int totalFirst=totalStats[0];
				if(rail){
					int Y=D+8;
					int X10=X+34;
					int RIGHT=ss[7]-10;
					int LS=X-2;
					int LPW=RIGHT-LS+5;
					if(facility.category==3){
						graphics.setColorValue(Graphics.rgb(206,187,153));
						graphics.fillFrame(X-5,Y+12+1,LPW-1+2,16.0F);
						graphics.fillFrame(X-5,Y+12+1+16,LPW-1+2,16.0F);
						graphics.fillFrame(X+42,Y-3,LPW-42-4,48.0F);
						int k=facility.statIndexes[0];
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawStyledString(font("10,,+1"),Building.STAT_NAMES[k],X+42+(LPW-42)/2,Y,2);
						Y+=16;
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawStyledString(font("10,,+1"),"\u57fa\u672c",X+5,Y,17);
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawString(String.valueOf(baseStats[k]),X+LPW-15,Y,4);
						int bonusY=Y+16;
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawStyledString(font("10,,+1"),"\u5956\u52b1",X+5,bonusY,17);
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawString(String.valueOf(bonusStats[k]),X+LPW-15,bonusY,4);
						int totalY=bonusY+20;
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawStyledString(font("10,,+1"),"\u5408\u8ba1",X+5,totalY,17);
						graphics.setColorValue(Graphics.rgb(30,30,30));
						if(k!=-1){
							graphics.drawString(String.valueOf(totalStats[k]),X+LPW-15,totalY,4);
						}
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawString(Building.STAT_NAMES[0],ss[9]+10,totalY,17);
						if(baseStats[0]==0){
							graphics.setColorValue(Graphics.rgb(30,30,30));
							graphics.drawString("--",X-13,totalY,4);
						}else{
							game.drawNumber(graphics,71,(long)totalFirst,X-13,totalY,0,4);
						}
					}else{
						graphics.setColorValue(Graphics.rgb(206,187,153));
						graphics.fillFrame(X-5,Y+12+1,LPW-1+2,16.0F);
						graphics.fillFrame(X-5,Y+12+1+16,LPW-1+2,16.0F);
						graphics.fillFrame(X+32,Y-3,31.0F,48.0F);
						graphics.fillFrame(X+32+31,Y-3,LPW-67,48.0F);
						int k=facility.statIndexes[0];
						int NS=facility.statIndexes[1];
						graphics.setColorValue(Graphics.rgb(60,100,200));
						if(k!=-1){
							graphics.drawStyledString(font("10,,+1"),Building.STAT_NAMES[k],X10+14,Y,2);
						}
						if(NS!=-1){
							graphics.drawStyledString(font("10,,+1"),Building.STAT_NAMES[NS],X10+28+(RIGHT-(X10+28))/2+2,Y,2);
						}
						Y+=16;
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawStyledString(font("10,,+1"),"\u57fa\u672c",X,Y,17);
						graphics.setColorValue(Graphics.rgb(60,100,200));
						if(k!=-1){
							graphics.drawString(String.valueOf(baseStats[k]),X10+28-2,Y,4);
						}
						if(NS!=-1){
							graphics.drawString(formatMoney("\\",(long)baseStats[NS]),RIGHT,Y,4);
						}
						Y+=16;
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawStyledString(font("10,,+1"),"\u5956\u52b1",X,Y,17);
						graphics.setColorValue(Graphics.rgb(60,100,200));
						if(k!=-1){
							graphics.drawString(String.valueOf(bonusStats[k]),X10+28-2,Y,4);
						}
						if(NS!=-1){
							graphics.drawString(formatMoney("\\",(long)bonusStats[NS]),RIGHT,Y,4);
						}
						int totalY=Y+20;
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawStyledString(font("10,,+1"),"\u5408\u8ba1",X,totalY,17);
						graphics.setColorValue(Graphics.rgb(30,30,30));
						if(k!=-1){
							graphics.drawString(String.valueOf(totalStats[k]),X10+28-2,totalY,4);
						}
						if(NS!=-1){
							graphics.drawString(formatMoney("\\",(long)totalStats[NS]),RIGHT,totalY,4);
						}
						graphics.setColorValue(Graphics.rgb(60,100,200));
						graphics.drawStyledString(font("10,,+1"),Building.STAT_NAMES[0],ss[9]+10,totalY,17);
						if(baseStats[0]==0){
							graphics.setColorValue(Graphics.rgb(30,30,30));
							graphics.drawString("--",X-13,totalY,4);
						}else{
							game.drawNumber(graphics,71,(long)totalFirst,X-13,totalY,0,4);
						}
					}
				}
				int PX=ss[9]+2;
				int PY=ss[6]+2;
				int PW=X-5-2-PX;
				int PH=60;
				if(!rail){
					PX=ss[9];
					PW=ss[10];
					PH=60;
					// With stat 0 hidden, no stat line is drawn under the preview, so the preview
					// gets 16 extra pixels of height.
					if(!facility.statVisible[0]){
						PH=76;
					}
				}
				graphics.setClip((float)PX,(float)PY,(float)PW,(float)PH);
				int sizeW=facility.width(cursor2)-1;
				int sizeD=facility.depth(cursor2)-1;
				// Shifts the preview 15 px per unit of width minus depth to centre the footprint,
				// e.g. size 3x1 gives (2-0)*30/2 = +30.
				int drawX=PW/2+PX-30+(sizeW-sizeD)*30/2;
				int drawY=PH+PY-29;
				Worker found=null;
				// kindId 13 always shows persons[2]; kindId 27 during a trial shows the worker at
				// this unit, or no one if none is found.
				Person chara=facility.kindId==13?game.persons[2]:null;
				if(facility.kindId==27&&game.trialDish!=null&&sprite!=null){
					// the last worker standing at this unit
					for(int i=0;i<game.workerLists[0].size;i++){
						Worker worker=(Worker)game.workerLists[0].items[i];
						if(worker.unit==sprite){
							found=worker;
						}
					}
					if(found!=null){
						chara=found.getPerson();
					}
				}
				game.drawFacility(graphics,facility,drawX,drawY,cursor2,true,chara,placement,animFrame);
				graphics.clearClip();
				if(facility.statVisible[0]&&!rail){
					int Y=ss[8]-54;
					graphics.setColorValue(Graphics.rgb(60,100,200));
					graphics.drawStyledString(font("10,,+1"),Building.STAT_NAMES[0],115.0F,Y,4);
					game.drawLabeledValue(graphics,71,":",totalStats[0],"",125,Y,0);
				}
				int textY=ss[8]-5-28-2;
				if(activeMode2){
					String txt=facility.description;
					// altDescription is used only when option 2 is off and the text is not empty.
					TextBox.drawWrapped(graphics,!game.isOptionSet(2)&&facility.altDescription.length()>0?facility.altDescription:txt,ss[9]+8,textY,ss[7]-ss[9]-16,28.0F,
							Graphics.rgb(30,30,30),4,34);
				}else{
					TextBox.drawWrapped(graphics,"\u65e0\u6cd5\u4ece\u95e8\u53e3\u5230\u8fbe\u8fd9\u91cc",ss[9]+8,textY,
							ss[7]-ss[9]-16,28.0F,Graphics.rgb(255,0,0),4,34);
				}
				int footY=resetRow(ss[8]);
				if(facility.hasFlag(131072)){
					boolean find=false;
					for(int i=0;i<game.missions.length;i++){
						Mission mission=game.missions[i];
						// The item button is registered in any case, but it is black only if some
						// mission has state 1, flag 32 and a positive count.
						if(mission.state==1&&mission.hasFlag(32)&&mission.count>0){
							find=true;
						}
					}
					if(find){
						graphics.setColor(0,0,0);
					}else{
						graphics.setColor(128,128,128);
					}
					int[] t=layoutText(graphics,"\u6309\u51b3\u5b9a\u952e\u4f7f\u7528\u7269\u54c1",120,footY,2,true,1,true);
					PlayfieldView.registerButton(graphics,2,t[0],t[1],t[2],t[3]);
				}else if(facility.kindId==27){
					if(game.trialDish!=null){
						graphics.setColor(128,128,128);
						graphics.drawString("\u521b\u4f5c\u5bff\u53f8\u8bd5\u4f5c\u4e2d",120.0F,footY,2);
					}else{
						graphics.setColor(30,30,30);
						// The develop button stays registered when capacity is 0 and is only
						// greyed.
						if(Game.developCapacity()==0){
							graphics.setColor(128,128,128);
						}
						int[] t=layoutText(graphics,"\u5f00\u53d1\u65b0\u5546\u54c1",120,footY,2,true,10,true);
						PlayfieldView.registerButton(graphics,2,t[0],t[1],t[2],t[3]);
					}
				}
			}else if(screen==2){
				graphics.setColorValue(Graphics.rgb(30,30,30));
				graphics.drawString("\u6839\u636e\u76f8\u6027\u63d0\u5347\u54c1\u8d28\u548c\u8d39\u7528",120.0F,lineY,2);
				int top=ss[6]+7+18;
				for(int ii=0;ii<DemographicTables.pairIndex.length;ii++){
					int[] settings=DemographicTables.pairIndex[ii];
					int Y=top+6+ii*22;
					graphics.setColorValue(Graphics.rgb(30,30,30));
					graphics.drawStyledString(font("10,,+1"),DemographicTables.names[settings[0]],infoX,Y,17);
					for(int jj=0;jj<settings.length;jj++){
						int tasteIndex=settings[jj];
						int[] column=game.columnRange(infoX+29,ss[7]-10,2,jj,2);
						int width=column[1]-column[0];
						// Column headers are drawn once, 22 px above the first row.
						if(ii==0){
							String s;
							if(jj==0){
								graphics.setColorValue(Graphics.rgb(0,0,255));
								s="\u7537\u6027";
							}else{
								graphics.setColorValue(Graphics.rgb(255,0,0));
								s="\u5973\u6027";
							}
							graphics.drawStyledString(font("10,,+1"),s,column[0]+width/2,Y-22,2);
						}
						graphics.setColor(220,240,255);
						graphics.fillRect(column[0],Y-4,width,20.0F);
						int level=tasteLevels[tasteIndex];
						// LEVELS gives how many icons a level shows; level 0 or 1 uses icon 48,
						// higher levels use icon 47.
						if(Customer.LEVELS[level]!=0){
							int s_count=Customer.LEVELS[level];
							int icon=level<2?48:47;
							int startX=column[0];
							// Centres s_count icons spaced 10 px apart: (s_count-1)*5 is half
							// their spread, e.g. 3 icons start 10 px left of centre-2.
							int N2=(column[1]-column[0])/2+startX-2-(s_count-1)*5;
							for(int kk=0;kk<s_count;kk++){
								game.icons.drawFrame(graphics,kk*10+N2,Y,icon,11);
							}
						}
					}
				}
				int footY=resetRow(ss[8]);
				graphics.setColorValue(Graphics.rgb(60,100,200));
				if(facility.rewardType==0){
					game.effects.drawIcon(graphics,ss[9]+5,footY-3,68);
					graphics.drawString("\u6709\u589e\u8fdb\u98df\u6b32\u6548\u679c\u7684\u8bbe\u65bd",130.0F,footY,2);
				}else{
					game.icons.drawIcon(graphics,ss[9]+5,footY-2,79);
					graphics.drawString("\u80fd\u5f97\u5230\u5bff\u53f8\u5e01\u7684\u8bbe\u65bd",130.0F,footY,2);
				}
			}else if(screen==1){
				Worker pe=sprite!=null&&sprite.worker!=null?sprite.worker:null;
				Person chara=null;
				if(pe!=null){
					chara=pe.getPerson();
				}
				int x=ss[9]+5;
				int y=ss[6]+8;
				int pw=middleX-2-x;
				if(sprite==null){
					x=ss[9]+10;
					pw=ss[7]-10-x;
					labelX=90;
				}
				graphics.setClip(x,y,pw,75.0F);
				// Same footprint shift as the overview, with 15 px per unit of width minus depth.
				int sx=labelX-(-(facility.width(cursor2)-1)+(facility.depth(cursor2)-1))*30/2;
				game.drawFacility(graphics,facility,sx,y+75-29,cursor2,true,chara,placement,animFrame);
				graphics.clearClip();
				// Chef details appear only for a placed unit with status 0 or below; otherwise
				// chef and kitchen counts are shown.
				if(sprite!=null&&sprite.status<=0){
					int X1=middleX+5;
					int MIDY=ss[6]+22;
					int MIDX=middleX+(ss[7]-5-middleX)/2;
					if(chara!=null&&chara.id==6){
						MIDY-=5;
					}
					graphics.setColor(30,30,30);
					graphics.drawString(chara==null?"\u53a8\u5e08\u672a\u8bbe\u5b9a":chara.name,MIDX,MIDY,2);
					int row=MIDY+20;
					graphics.setColor(60,100,200);
					graphics.drawStyledString(font("10,,+1"),Person.STAT_NAMES[1],X1,row,17);
					graphics.setColor(30,30,30);
					if(chara!=null){
						graphics.drawStyledString(font("10,,+1"),String.valueOf(chara.stats[1]),MIDX-3,row,4);
					}
					graphics.setColor(60,100,200);
					graphics.drawStyledString(font("10,,+1"),Person.STAT_NAMES[3],MIDX+3,row,17);
					graphics.setColor(30,30,30);
					if(chara!=null){
						graphics.drawStyledString(font("10,,+1"),String.valueOf(chara.stats[3]),ss[7]-10,row,4);
					}
					int staminaY=row+16;
					graphics.setColor(60,100,200);
					graphics.drawStyledString(font("10,,+1"),Person.STAT_NAMES[0],X1,staminaY,17);
					graphics.setColor(30,30,30);
					if(chara!=null){
						int lev=chara.stats[0];
						if(pe!=null){
							lev=pe.stamina;
						}
						graphics.drawStyledString(font("10,,+1"),String.valueOf(lev),MIDX-3,staminaY,4);
						int PX=MIDX+5;
						int PW=ss[7]-10-PX;
						int PY=staminaY+2;
						graphics.setColor(173,240,255);
						graphics.fillRect(PX,PY,PW,7.0F);
						graphics.setColor(4,8,219);
						graphics.fillRect(PX+1,PY+1,PW-2,5.0F);
						graphics.setColor(255,255,255);
						graphics.fillRect(PX+2,PY+2,PW-4,3.0F);
						// The red fill is stamina over the maximum in stats[0] across the inner
						// width, e.g. PW 64, stamina 30, max 60 gives 30 px.
						int range=(PW-4)*lev/chara.stats[0];
						if(range>0){
							graphics.setColor(255,0,0);
							PX+=2;
							PY+=2;
							graphics.fillRect(PX,PY,range,3.0F);
						}
					}
					int charmY=staminaY+18+4;
					graphics.setColor(60,100,200);
					graphics.drawStyledString(font("10,,+1"),"\u9b45\u529b",X1,charmY,17);
					if(chara!=null){
						game.drawLabeledValueAligned(graphics,71,":",sprite.charm,"",ss[7]-10,charmY+1,0,4);
					}
					int btnY=ss[8]-22;
					// Worker state 6 gets one button; otherwise two buttons, ids 131072 and
					// 131073, with taste_vec 0 or 1 choosing which is highlighted.
					if(pe!=null&&pe.state==6){
						graphics.setColor(30,30,30);
						if(game.chefs.size==0){
							graphics.setColor(128,128,128);
						}
						int[] t=layoutText(graphics,"\u53a8\u5e08\u8bbe\u5b9a",120,btnY,2,true,5,true);
						PlayfieldView.registerButton(graphics,3,t[0],t[1],t[2],t[3]);
					}else{
						graphics.setColor(30,30,30);
						if(game.chefs.size==0){
							graphics.setColor(128,128,128);
						}
						int[] t=layoutText(graphics,"\u53a8\u5e08\u5909\u66f4",ss[9]+(110-ss[9])/2+10,btnY,2,taste_vec==0,
								5,taste_vec==0);
						PlayfieldView.registerButtonWithId(graphics,3,t[0],t[1],t[2],t[3],131072);
						graphics.setColor(30,30,30);
						int[] t2=layoutText(graphics,"\u517c\u804c",(ss[7]-130)/2+130-10,btnY,2,taste_vec==1,5,taste_vec==1);
						PlayfieldView.registerButtonWithId(graphics,3,t2[0],t2[1],t2[2],t2[3],131073);
					}
				}else{
					int Y=ss[8]-22;
					graphics.setColor(60,100,200);
					graphics.drawString("\u53a8\u5e08",ss[9]+30,Y,17);
					graphics.setColor(30,30,30);
					graphics.drawString(formatCount("<0>\u4eba",game.chefs.size),110.0F,Y,4);
					graphics.setColor(60,100,200);
					graphics.drawString("\u70f9\u8c03\u573a",130.0F,Y,17);
					graphics.setColor(30,30,30);
					graphics.drawString(formatCount("<0>\u4e2a",game.facilityRegistry.groups[4].size),ss[7]-30,Y,4);
				}
				int footY=resetRow(ss[8]);
				graphics.setColor(60,100,200);
				if(placement==null){
					graphics.drawMessage(facility.description,120.0F,footY,2);
				}else if(sprite.worker==null){
					graphics.drawMessage(facility.description,120.0F,footY,2);
				}else{
					game.drawPersonIcon(graphics,ss[9]+10-2,footY+7,0,1,chara.id);
					game.icons.drawIcon(graphics,ss[9]+20-3,footY-3,69);
					graphics.setColor(30,30,30);
					if(pe!=null&&pe.workState!=1){
						if(pe.workState==3){
							graphics.drawString("\u521b\u4f5c\u5bff\u53f8\u5f00\u53d1\u4e2d\u3002",ss[9]+25,footY,17);
						}else if(pe.workState==6){
							graphics.drawString("\u56e0\u4e3a\u7d2f\u4e86\u73b0\u5728\u6b63\u5728\u4f11\u606f\u3002",ss[9]+25,footY,
									17);
						}else if(pe.workState==7){
							graphics.drawString("\u6599\u7406\u591f\u591a\u4e86\u6b63\u5728\u8c03\u6574\u4e2d\u3002",ss[9]+25,footY,
									17);
						}else if(pe.currentDish!=null){
							graphics.drawString(localizeAndJoin("<0>\u6599\u7406\u4e2d\u3002",pe.currentDish.name),ss[9]+25,footY,17);
						}else{
							graphics.drawString("\u90a3\u4e48\uff0c\u505a\u4ec0\u4e48\u597d\u5462\u3002",ss[9]+25,footY,17);
						}
					}else if(chara.status==2){
						graphics.drawString("\u73b0\u5728\u4fee\u4e1a\u4e2d\u3002",ss[9]+25,footY,17);
					}else{
						graphics.drawString("\u672c\u65e5\u7684\u4e1a\u52a1\u7ed3\u675f\u4e86\u3002",ss[9]+25,footY,17);
					}
				}
			}
		}else if(mode2==23){
			int[] ss=layoutSimple(graphics,226,186,"\u8bd5\u5403\u4f1a",8,8,18,0);
			Dish sprite=game.trialDish;
			int scr_x=ss[9];
			int scr_y=ss[6];
			int scr_w=ss[7]-scr_x;
			game.drawStage(graphics,scr_x,scr_y,scr_x+scr_w,scr_y+120);
			int theaterStartY=scr_y+120-35;
			graphics.setColor(247,221,177);
			graphics.drawLine(ss[9],theaterStartY,ss[7]-1,theaterStartY);
			Object[] arg;
			// Only the first queued reaction is shown: [0] is the person id, [1] the line of text,
			// [5] the reaction code.
			if(reactions.size>0){
				arg=(Object[])reactions.items[0];
			}else{
				arg=null;
			}
			graphics.setClip((float)(scr_x+3),(float)(scr_y+3),97.0F,(float)(theaterStartY-(scr_y+3)-1));
			int px=scr_x+6;
			int py=scr_y+6;
			game.effects.drawIcon(graphics,px,py,17);
			int tx=px+28;
			int ty=py+65;
			for(int ii=0;ii<iconSlots.length;ii++){
				Person pe=game.persons[iconSlots[ii]];
				int X=tx+ii*22;
				int pose=24;
				int frameNum=0;
				// The dish point is 8 px per x step and 4 px per y step of direction 2 away from
				// the figure, lifted 5 px.
				int I=Game.directionOffsets[2][0]*2*2+X+Game.directionOffsets[2][0]*4;
				int J=Game.directionOffsets[2][1]*2*1+ty+Game.directionOffsets[2][1]*2-5;
				if(sub_mode2==0){
					if(frameCounter<15){
						pose=12;
					}else{
						// Frame schedule: below 15 the figure holds the dish (pose 12); 15-17
						// frame 0, 18-20 frame 1, 21-23 frame 3, then from 24 frames 4 and 5
						// alternate every 5 ticks.
						frameNum=frameCounter<18?0:frameCounter<21?1:frameCounter<24?3:(frameCounter-24)%10<5?4:5;
					}
					game.drawCharacterHolding(graphics,X,ty,Game.partTable[Game.poseTable[pose][2]][2],frameNum,pe.id,0,-1,-1,game.trialDish);
					game.effects.drawFrame(graphics,I,J,9,0);
					if(frameCounter<15){
						game.drawDish(graphics,I,J,game.trialDish.imageId,game.trialDish.toppingId,true);
					}
				}else if(sub_mode2==1){
					int a=-1;
					boolean buchigire;
					// Only the person named by the reaction shows an emotion and balloon, and only
					// once frameCounter is past 0.
					if(arg!=null&&((Integer)arg[0]).intValue()==pe.id&&frameCounter>0){
						int reaction=(Integer)arg[5];
						// Reaction 1 maps to emotion 2, reaction 2 to emotion 4, any other value
						// to emotion 1.
						a=reaction==1?2:reaction==2?4:1;
						buchigire=true;
					}else{
						buchigire=false;
					}
					game.drawCharacterWithEmotion(graphics,X,ty,Game.partTable[Game.poseTable[12][2]][2],0,pe.id,0,-1,a);
					if(buchigire){
						game.drawBalloon(graphics,X,ty-30,29,0);
					}
					game.effects.drawFrame(graphics,I,J,9,0);
				}else{
					game.drawCharacter(graphics,X,ty,Game.partTable[Game.poseTable[12][2]][2],0,pe.id,0,-1);
					game.effects.drawFrame(graphics,I,J,9,0);
				}
			}
			graphics.clearClip();
			// Bounce heights rise to 10 and fall back to 0; the last entry is 0, so an index
			// capped at the end rests on the baseline.
			int[] ypos={6,8,9,10,10,9,8,6,3,0};
			int x=scr_x+100+5;
			int y=scr_y+10;
			for(int i=0;i<DemographicTables.pairIndex.length;i++){
				int[] settings=DemographicTables.pairIndex[i];
				int temp=settings[0];
				graphics.setColorValue(Graphics.rgb(60,100,200));
				graphics.drawStyledString(font("10,,+1"),DemographicTables.names[temp],x,y,17);
				for(int jj=0;jj<settings.length;jj++){
					int[] column=game.columnRange(x+29,ss[7]-10,1,jj,settings.length);
					int tasteIndex=settings[jj];
					if(jj==0){
						graphics.setColorValue(Game.cellColorA);
					}else{
						graphics.setColorValue(Game.cellColorB);
					}
					graphics.fillRect(column[0],y-3,column[1]-column[0],18.0F);
					int taste=sprite.tastes[tasteIndex];
					int s_count=Customer.LEVELS[taste];
					int icon=Customer.ICONS[taste];
					int size=9;
					if(s_count>=4){
						size=7;
					}
					// A slot index counts along the bounce, e.g. 3 lifts the icons by 10 px, and
					// indexes past 9 are capped at 9 (lift 0).
					int y2=ingredientSlots[1][tasteIndex]!=-1?y-ypos[Game.clampMax(ingredientSlots[1][tasteIndex],ypos.length-1)]:y;
					int startX=column[0];
					// Icons are 9 px apart, or 7 px from four icons up, so wide levels still fit
					// the column; (s_count-1)*size/2 centres them.
					int N2=(column[1]-column[0])/2+startX-(s_count-1)*size/2;
					for(int kk=0;kk<s_count;kk++){
						game.icons.drawFrameAnchored(graphics,kk*size+N2,y2,icon,11,2);
					}
				}
				y+=19;
			}
			int rowY=scr_y+120+5;
			// The four gauges form a 2x2 grid: k/2 picks the column, k%2 the row, 19 px apart.
			for(int k=0;k<4;k++){
				int[] column=game.columnRange(ss[9],ss[7],0,k/2,2);
				int startY=k%2*19+rowY+2;
				game.icons.drawFrame(graphics,column[0],startY-4,54,k);
				int iconY;
				if(ingredientSlots[2][k]!=-1){
					iconY=startY-ypos[Game.clampMax(ingredientSlots[2][k],ypos.length-1)];
				}else{
					iconY=startY;
				}
				SpriteSet icons=game.icons;
				float iconX=column[0]+16+20;
				iconY+=11;
				icons.drawFrameAnchored(graphics,iconX,iconY,78,sprite.temperatures[k],68);
				int gaugeX=column[0]+40;
				int gaugeEnd=column[1]-30;
				game.drawGauge(graphics,gaugeX,startY+1,gaugeEnd-gaugeX,sprite.levels[k],sprite.maxLevel(k),0);
				// Row 1 of slotDeltas holds the change drawn beside the gauge; positive values
				// slide right with the bounce index, capped by clampMax at 3, while negative ones
				// sit at +3.
				if(ingredientSlots[0][k]!=-1&&slotDeltas[1][k]!=0){
					if(slotDeltas[1][k]>0){
						game.drawValue(graphics,47,";",(long)slotDeltas[1][k],"",gaugeEnd+Game.clampMax(ingredientSlots[0][k],3),startY+1);
					}else if(slotDeltas[1][k]<0){
						game.drawValue(graphics,48,";",(long)-slotDeltas[1][k],"",gaugeEnd+3,startY+1);
					}
				}
			}
			// The taster appears 10 ticks before the text starts.
			if(sub_mode2==1&&frameCounter>=-10&&arg!=null){
				int textX=scr_x+30;
				if(frameCounter>=0){
					// The text box is built once and reused; its text is set only at tick 0 so the
					// typing is not restarted every frame.
					if(panel==null){
						panel=new TextBox();
						panel.setTextColor(Graphics.rgb(7,7,7));
						panel.setCapacity(2000);
						panel.setSize(ss[7]-5-textX,28.0F);
						panel.setInterval(10);
						panel.setAnchor(4);
						panel.setFlags(32);
					}
					if(frameCounter==0){
						panel.setText((String)arg[1]);
					}
					panel.draw(graphics,textX,theaterStartY+3);
					if(frameCounter>5&&panel.isFinished()){
						// show the prompt only once every bounce and change has settled
						boolean end=true;
						for(int i=0;i<ingredientSlots.length;i++){
							for(int j=0;j<ingredientSlots[i].length;j++){
								if(ingredientSlots[i][j]!=-1){
									end=false;
								}
							}
						}
						// Row 0 of slotDeltas must be all zero as well before the prompt shows.
						for(int i=0;i<slotDeltas[0].length;i++){
							if(slotDeltas[0][i]!=0){
								end=false;
							}
						}
						if(end){
							game.icons.animations[27].draw(graphics,ss[7]-8,theaterStartY+30,game.icons.timer);
							game.icons.animations[27].advance();
						}
					}
				}
				int emotion=3;
				if(frameCounter>=0){
					int reaction=(Integer)arg[5];
					// Before tick 0 the taster shows emotion 3; after that it follows the same
					// reaction mapping as above.
					emotion=reaction==1?2:reaction==2?4:1;
				}
				game.drawCharacterWithEmotion(graphics,scr_x+14,scr_y+120-3,7,0,((Integer)arg[0]).intValue(),0,-1,emotion);
			}
			graphics.setColorValue(Graphics.rgb(30,30,30));
			if(sub_mode2==2||sub_mode2==3){
				// The result window is drawn 23 px lower; finally restores the origin even if
				// drawing throws, so later panels are not shifted.
				int oy=offsetY;
				offsetY+=23;
				graphics.setOrigin(offsetX,offsetY);
				try{
					if(sub_mode2==2){
						// The empty window's width is tweened between 0 and 186 by frameCounter.
						layoutSimple(graphics,Tween.interpolate(0,186,10,frameCounter,0),154,"",8,8,8,4);
					}else if(sub_mode2==3){
						int[] ss2=layoutSimple(graphics,186,154,sprite.name,8,8,8,4);
						graphics.pushClip((float)(ss2[9]+2),(float)(ss2[6]+2),(float)(ss2[7]-ss2[9]-4),
								(float)(ss2[8]-ss2[6]-4));
						int plateY=ss2[6]+8;
						game.plate.drawAt(graphics,81.0F,plateY,0,0);
						// taste_vec reveals the result in stages: above 0 the score, from 2 the
						// price, from 3 steam, sparkles and the prompt; at exactly 3 the steam is
						// still moving.
						if(taste_vec>=3){
							if(taste_vec==3){
								game.steam.drawAt(graphics,Tween.interpolate(31,81,3,frameCounter,50),plateY,0,sprite.steamType);
							}else{
								game.steam.drawAt(graphics,0.0F,plateY,0,sprite.steamType);
							}
						}
						// The dish appears after 5 ticks even before the score stage.
						if(taste_vec>0||frameCounter>5){
							game.drawDishFramed(graphics,81,plateY,sprite.imageId,sprite.toppingId,false,-1);
						}
						graphics.popClip();
						int tasteY=plateY+70+7;
						if(taste_vec>0){
							graphics.setColorValue(Graphics.rgb(60,100,200));
							graphics.drawString("\u7f8e\u5473\u5ea6",ss2[9]+35,tasteY,17);
							if(completedFlag!=0){
								game.drawNumber(graphics,76,(long)completedFlag,ss2[7]-35,tasteY,0,4);
							}
							// Icon 2 marks a score or price that beats the record kept in values
							// 67 or 68.
							if(completedFlag>game.records.values[67]){
								game.icons.drawIcon(graphics,ss2[7]-35+2,tasteY+2,2);
							}
						}
						int priceY=tasteY+18;
						if(taste_vec>=2){
							graphics.setColorValue(Graphics.rgb(60,100,200));
							graphics.drawString("\u4ef7\u683c",ss2[9]+35,priceY,17);
							if(budget!=0){
								game.drawPrice(graphics,ss2[7]-35,priceY+1,budget,4,80);
							}
							if(budget>game.records.values[68]){
								game.icons.drawIcon(graphics,ss2[7]-35+2,priceY+2,2);
							}
						}
						if(taste_vec>=3){
							// The sparkle frame wraps by the animation's frame count, offset 5
							// ticks ahead.
							game.effects.drawFrame(graphics,ss2[9]+5,ss2[8]+0,28,(frameCounter+5)%game.effects.animations[28].frameCount());
							game.effects.drawFrame(graphics,ss2[7]-5,ss2[8]+0,28,(frameCounter+5)%game.effects.animations[28].frameCount());
						}
						if(taste_vec>=3){
							game.icons.animations[27].draw(graphics,120.0F,ss[8]+3,game.icons.timer);
							game.icons.animations[27].advance();
						}
					}
				}finally{
					offsetY=oy;
					graphics.setOrigin(offsetX,offsetY);
				}
			}
			// Commits buttons only after every button in this mode is registered.
			PlayfieldView.commitButtons(2);
		}else if(mode2==28){
			int[] ss=layoutRanged(graphics,218,186,"\u9009\u62e9\u5f00\u53d1\u8005",8,24,21,4,cursor,pageTypes.length);
			drawRows(graphics,ss,pageTypes[cursor],iconSlots,5,iconPool);
			int x=ss[9]+5;
			int y=ss[8]-21-16;
			ObjectList v=new ObjectList();
			// iconPool value 1 marks a selected slot; iconSlots gives that slot's person index.
			for(int i=0;i<iconPool.length;i++){
				if(iconPool[i]==1){
					v.add(new Integer(iconSlots[i]));
				}
			}
			int firstTotal=game.sumFirstStat(v);
			int secondTotal=game.sumSecondStat(v);
			graphics.setColorValue(Game.lineColor);
			graphics.drawLine(ss[9]+2,y,ss[7]-3,y);
			int sumY=y+3;
			graphics.setColor(60,100,200);
			graphics.drawStyledString(font("10,,+1"),"\u8ba1",x+1,sumY,17);
			graphics.setColorValue(Game.lineColor);
			graphics.drawLine(x+14,sumY-4,x+14,sumY-4+18);
			graphics.setColor(30,30,30);
			// Selected count against completedFlag; the arguments are tab-separated.
			graphics.drawStyledString(font("10,,+1"),localizeAndJoin("<0> / <1> \u4eba",Game.countSet(iconPool)+"\t"+completedFlag),x+102-3,sumY,4);
			graphics.setColorValue(Graphics.rgb(30,30,30));
			for(int i=0;i<Person.ageBands.length;i++){
				int N=Person.ageBands[i];
				// Columns are laid out from the right, 40 px apart, e.g. with two bands the first
				// sits at ss[7]-50.
				int x1=ss[7]-10-(Person.ageBands.length-i-1)*40;
				graphics.setColor(30,30,30);
				if(N==1){
					graphics.drawStyledString(font("10,,+1"),String.valueOf(firstTotal),x1,sumY,4);
				}
				if(N==2){
					graphics.drawStyledString(font("10,,+1"),String.valueOf(secondTotal),x1,sumY,4);
				}
				graphics.setColorValue(Game.lineColor);
				graphics.drawLine(x1-30,sumY-4,x1-30,ss[8]-3);
			}
			int lineY=sumY+14;
			graphics.setColorValue(Game.lineColor);
			graphics.drawLine(ss[9]+2,lineY,ss[7]-3,lineY);
			int needY=lineY+3;
			graphics.setColor(60,100,200);
			graphics.drawStyledString(font("10,,+1"),activeRecipe.name,(ss[7]-10-40-30-x)/2+x,needY,2);
			Customer cd=activeRecipe.requirement();
			for(int i=0;i<Person.ageBands.length;i++){
				int x1=ss[7]-10-(Person.ageBands.length-i-1)*40;
				graphics.setColor(30,30,30);
				if(i==0){
					// A total below the required skill is drawn in red.
					if(firstTotal<cd.requiredSkill){
						graphics.setColor(255,0,0);
					}
					graphics.drawStyledString(font("10,,+1"),String.valueOf(cd.requiredSkill),x1,needY,4);
				}else{
					game.icons.drawFrameAnchored(graphics,x1,needY+11,42,cd.requiredIcon,68);
				}
			}
			int footY=resetRow(ss[8]);
			graphics.setColorValue(Graphics.rgb(60,100,200));
			graphics.drawString("\u8bf7\u9009\u62e9\u8fdb\u884c\u8c03\u7406\u7684\u4eba",120.0F,footY,2);
		}else{
			drawPanel2(graphics);
		}
	}

	public static CookingScreen create(String schedule){
		return createWith(schedule,"");
	}

	/**
	 * mode2 is set before resetHelp runs, so resetHelp sees mode 1.
	 */
	public static CookingScreen createWith(String schedule,String username){
		CookingScreen helper=new CookingScreen();
		helper.mode2=1;
		helper.resetHelp(schedule,username);
		return helper;
	}

	/**
	 * Loads the sprite set for ids[index] only if it is not already loaded; the frame counter,
	 * counts3 and detailCount reset only on a new load.
	 */
	private void loadImage(int index){
		int id=ids[index];
		if(dishSprites[id]==null){
			// only one sprite set is kept loaded at a time
			for(int i=0;i<dishSprites.length;i++){
				if(dishSprites[i]!=null){
					dishSprites[i].release();
				}
				dishSprites[i]=null;
			}
			dishSprites[id]=new SpriteSet("img"+id+".inf","seb"+id+".inf",null,null,null,null,null);
			dishSprites[id].load(ResourceLoader.create(1,3));
			frameCounter=0;
			if(counts3!=null){
				for(int i=0;i<counts3.length;i++){
					counts3[i]=0;
				}
			}
			// In mode 7 the detail count depends on the set: 4 for id 0, 5 for ids 1 and 2.
			if(mode2==7){
				if(id==0){
					detailCount=4;
				}
				if(id==1){
					detailCount=5;
				}
				if(id==2){
					detailCount=5;
				}
			}
		}
	}
}
