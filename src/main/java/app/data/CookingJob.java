package app.data;

import ralrarex.android.util.StringUtil;
import app.cooking.GameForm;
import game.unit.Dish;
import app.core.ArrayUtil;

public final class CookingJob extends GameEntity {
  public boolean isNew; // 是否是新添加进去的
  public String name;
  public String note;
  public int recipeId;
  public int[] ingredientIds;

  public int status; // 料理状态. 等待或进行中

  public CookingJob() {
  }

  /**
   * One row of regulars.txt, 4 tab-separated fields: 0 name, 1 recipeId, 2 ingredient ids (int
   * list), 3 note (text).
   */
  public CookingJob(int id, String line) {
    this.id = id;
    String[] p = StringUtil.split(line, "\t");

    name = p[0];
    recipeId = Integer.parseInt(p[1]);
    ingredientIds = ArrayUtil.parseInts(p[2]);
    note = ArrayUtil.parseText(p[3]);
  }

  public Recipe getRecipe() {
    return gameData.recipes[recipeId];
  }
  public Customer getFirstIngredient() {
    return gameData.customers[ingredientIds[0]];
  }

  public void startCooking(final boolean notify) {
    // A job that is already cooking returns here, so its dish is not inserted a second time.
    if (status == 1) return;
    if (status == 0) {
      isNew = true;
    }
    status = 1;
    final Dish dish;

    Recipe recipe = gameData.recipes[recipeId];
    int[][] ingredients = {new int[recipe.mainSlots[1]], new int[recipe.subSlots[1]]};
    ArrayUtil.fill(ingredients, -1);
    for (int i = 0, len = ingredientIds.length; i < len; i++) {
      Customer t = gameData.customers[ingredientIds[i]];
      // first free (-1) slot of the ingredient's kind
      final int pos = ArrayUtil.indexOf(ingredients[t.kind], -1);
      ingredients[t.kind][pos] = t.id;
    }
    dish = Dish.create(recipe.id, ingredients);

    // Ranks here are always negative: id 0 gives -1 and id 4 gives -5.
    dish.rank = -(id + 1);
    dish.name = name;

    // 按照serial从大到小排序
    int index = 0;
    // This keeps menus[1] sorted by rank in descending order. The new dish goes after every
    // entry with an equal or larger rank, so on ties the earlier entries stay first.
    while (index < gameData.menus[1].size) {
      final Dish d = (Dish) gameData.menus[1].items[index];
      if (d.rank < dish.rank) break;
      index++;
    }

    gameData.menus[1].add(dish, index);

    if (notify) {
      gameData.showMessage(0,
          GameForm.localizeAndJoin("\u6599\u7406\u300e<co=000080><0></co>\u300f\u8ffd\u52a0", name));
    }
  }
}
