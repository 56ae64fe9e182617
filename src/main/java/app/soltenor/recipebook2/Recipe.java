package app.soltenor.recipebook2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Recipe class to hold recipe info
 */

public class Recipe {
    /* extra term used in putExtra and getExtra for recipe intents */
    public static final String INDEX_EXTRA_TERM = "RECIPEINDEX";

    /* recipe files path in app directory */
    public final static String FILES_DIR = "recipes";

    /* recipe files extension */
    public final static String FILENAME_EXTENSION = ".recipe";

    /* recipe image path in app directory */
    public final static String IMAGE_DIR = "images";

    /* list of recipes */
    public static ArrayList<Recipe> RECIPE_LIST = new ArrayList<>();

    /* list of recipe categories */
    public static ArrayList<String> CATEGORY_LIST = new ArrayList<>();

    /* used for updating recipelist when recipes are added/removed/changed */
    public static boolean RECIPE_LIST_GENERATED = false;

    /* filename for recipe */
    private String filename;

    /* name of recipe */
    private String name;

    /* list of ingredient strings in recipe */
    private ArrayList<String> ingredients;

    /* list of step strings in recipe */
    private ArrayList<String> steps;

    /* number of servings recipe makes */
    private String servings;

    /* time it takes to prepare recipe */
    private String prepTime;

    /* whether recipe is favorite or not */
    private boolean favorite;

    /* path of image source */
    private String imagePath;

    /**
     * recipe class to hold recipe data and write it to file
     *
     * @param filename    filename for recipe
     * @param name        name of recipe
     * @param ingredients list of ingredients in recipe
     * @param steps       list of step instructions for recipe
     * @param time        preparation time
     * @param servings    number of servings
     * @param favorite    whether recipe is favorite or not
     * @param imagePath   path of image src
     */
    public Recipe(String filename, String name, String servings, String time, ArrayList<String> ingredients, ArrayList<String> steps, boolean favorite, String imagePath) {
        // The lists are stored by reference, not copied, so later changes to the caller's lists
        // show up here.
        this.filename = filename;
        this.name = name;
        this.ingredients = ingredients;
        this.steps = steps;
        this.servings = servings;
        this.prepTime = time;
        this.favorite = favorite;
        this.imagePath = imagePath;
    }

    /**
     * get name of recipe
     *
     * @return String name
     */
    public String getName() {
        return name;
    }

    /**
     * set recipe name
     *
     * @param s new name
     */
    public void setName(String s) {
        this.name = s;
    }

    /**
     * get number of servings
     *
     * @return servings
     */
    public String getServings() {
        return servings;
    }

    /**
     * set recipe servings
     *
     * @param s new servings
     */
    public void setServings(String s) {
        this.servings = s;
    }

    /**
     * get preparation time for recipe
     *
     * @return string of prep time
     */
    public String getPrepTime() {
        return prepTime;
    }

    /**
     * set recipe prep time
     *
     * @param s new prep time
     */
    public void setPrepTime(String s) {
        this.prepTime = s;
    }

    /**
     * get list of recipe ingredients
     *
     * @return string arraylist of ingredients
     */
    public ArrayList<String> getIngredients() {
        return this.ingredients;
    }

    /**
     * set recipe ingredient list
     *
     * @param s new ingredient list
     */
    public void setIngredients(ArrayList<String> s) {
        this.ingredients = s;
    }

    /**
     * get list of recipe steps
     *
     * @return string arraylist of steps
     */
    public ArrayList<String> getSteps() {
        return this.steps;
    }

    /**
     * set recipe step list
     *
     * @param s new step list
     */
    public void setSteps(ArrayList<String> s) {
        this.steps = s;
    }

    /**
     * get recipe filename
     *
     * @return filename
     */
    public String getFilename() {
        return this.filename;
    }

    /**
     * get image path
     *
     * @return image path string
     */
    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * whether recipe is favorite or not
     *
     * @return boolean
     */
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * toggle recipe favorite or not favorite
     */
    public void toggleFavorite() {
        // Changes only this object; callers must write the file themselves to keep the change.
        favorite = !favorite;
    }

    /**
     * convert recipe to recipe file string for saving
     *
     * @return recipe string
     */
    @Override
    public String toString() {
        // File format, one value per line: name, servings, time, favorite, image path,
        // "<ingredients>", each ingredient, "<steps>", each step. A recipe with no items still
        // writes both markers, and an entry containing a line break spans several lines.
        String s = "";
        s += name + "\n";
        s += servings + "\n";
        s += prepTime + "\n";
        s += favorite + "\n";
        s += imagePath + "\n";
        s += "<ingredients>\n";
        for (String i : ingredients) {
            s += i + "\n";
        }
        s += "<steps>\n";
        for (String i : steps) {
            s += i + "\n";
        }
        return s;
    }

    /**
     * get recipe from recipeLIst from filename search
     *
     * @return recipe, null if not found
     */
    public static Recipe getRecipeFromFilename(String fn) {
        // Linear scan that returns the first match. A null fn matches nothing and gives null.
        Iterator<Recipe> iterator = RECIPE_LIST.iterator();
        while (iterator.hasNext()) {
            Recipe r = iterator.next();
            if (r.getFilename().equals(fn)) {
                return r;
            }
        }
        return null;
    }

    /**
     * replace each recipe in recipeLIst whose filename matches with the given recipe
     *
     * @param fn     filename to search for
     * @param recipe replacement recipe
     */
    public static void setRecipeFromFilename(String fn, Recipe recipe) {
        // Replaces every matching entry, not just the first. With no match the list stays
        // unchanged, and the recipe is not added.
        for (int i = 0; i < RECIPE_LIST.size(); i++) {
            if (RECIPE_LIST.get(i).getFilename().equals(fn)) {
                RECIPE_LIST.set(i, recipe);
            }
        }
    }
}
