package app.soltenor.recipebook2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for creating a recipe or editing an existing one. Edit mode is on whenever the launching
 * intent carries extras, and RECIPE_EDIT_TERM must then hold a recipe filename already in
 * Recipe.RECIPE_LIST.
 */
public class EditRecipeActivity extends AppCompatActivity {
    /* intent term for editing a recipe */
    public static final String RECIPE_EDIT_TERM = "RecipeToEdit";

    /* uri of saved camera image */
    private Uri cameraImageUri;

    /* selected image for recipe */
    private Uri selectedImageUri;

    /* recipe image field */
    private ImageView imageField;

    /* recipe name field */
    private EditText nameField;

    /* list of ingredient list edit texts */
    private ArrayList<EditText> ingredientsFields = new ArrayList<>();

    /* recipe servings field */
    private EditText servingsField;

    /* recipe time field */
    private EditText timeField;

    /* list of step list edit texts */
    private ArrayList<EditText> stepsFields = new ArrayList<>();

    /* whether recipe is favorite or not */
    private boolean favorite = false;

    /* old filename of recipe */
    private String prevFilename = null;

    /* previous version of displayed recipe */
    private Recipe lastRecipe = null;

    /**
     * Builds the editor. In edit mode it fills every field from the stored recipe, so saving
     * without changes writes back the same content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_edit_recipe);
        if (savedInstanceState != null)
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");

        /* Setup top toolbar */
        Toolbar toolbar = findViewById(R.id.toolbar_edit);
        toolbar.setTitle("Edit Recipe");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /* set floating action button click to save recipe and return to previous activity */
        FloatingActionButton fab = findViewById(R.id.fab_edit_recipe);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!saveFile()) {
                    Snackbar.make(view, "Recipe not saved.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                Snackbar.make(view, "Recipe saved.", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
                finish();
            }
        });

        /* Set up image field */
        imageField = findViewById(R.id.edit_recipe_image);

        /* Set up name field */
        nameField = findViewById(R.id.edit_recipe_name);

        /* Set up serings field */
        servingsField = findViewById(R.id.edit_recipe_servings);

        /* Set up time field */
        timeField = findViewById(R.id.edit_recipe_time);

        /* click image to select a new image */
        imageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mkdirs returns false when the directory already exists as well as on failure, so
                // the log line also appears on every later pick. The file below is only named
                // here; a camera app writes it.
                File imageDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), Recipe.IMAGE_DIR);
                if (!imageDir.mkdirs())
                    Log.e("LOG error", "Directory not created");

                /* generate filename for image based on current time */
                File imageFile = new File(imageDir, System.currentTimeMillis() + ".jpg");

                /* save image filename to uri */
                cameraImageUri = Uri.fromFile(imageFile);

                /* create camera or gallery source chooser */
                final List<Intent> cameraIntents = new ArrayList<Intent>();
                final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                final PackageManager packageManager = getPackageManager();
                final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                // One explicit intent per installed camera activity, each aimed at the same output
                // uri, so camera choices can be offered next to the document picker.
                for (ResolveInfo res : listCam) {
                    final String packageName = res.activityInfo.packageName;
                    final Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    cameraIntents.add(intent);
                }
                final Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
                // EXTRA_INITIAL_INTENTS puts the camera entries into the same chooser as the image
                // picker.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
                // Request code 1 must match the check in onActivityResult.
                startActivityForResult(chooserIntent, 1);
            }
        });

        final ScrollView scrollView = findViewById(R.id.edit_recipe_scrollview);

        /* add ingredient click listener */
        final LinearLayout ingredientsLinearLayout = findViewById(R.id.edit_recipe_ingredients);
        final LinearLayout stepsLinearLayout = findViewById(R.id.edit_recipe_steps);

        final Button addIngredientButton = findViewById(R.id.edit_recipe_ingredient_addbutton);
        addIngredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout l = (LinearLayout) LayoutInflater.from(EditRecipeActivity.this).inflate(R.layout.edit_recipe_list_item, null);
                final EditText t = l.findViewById(R.id.edit_recipe_list_item_text);
                t.setText("ingredient");
                t.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                t.requestFocus();

                /* remove ingredient click listener */
                Button b = l.findViewById(R.id.edit_recipe_list_item_button);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ingredientsLinearLayout.removeView(l);
                        // Removal goes by this EditText instance, keeping ingredientsFields in
                        // step with the visible rows. saveFile reads the list, not the layout.
                        ingredientsFields.remove(t);
                    }
                });

                /* add ingredient to list and end of layout and array */
                ingredientsLinearLayout.addView(l, ingredientsLinearLayout.getChildCount() - 1);
                // List order matches row order, and saveFile keeps that order.
                ingredientsFields.add(t);

                /* scroll to new ingredient field */
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, addIngredientButton.getBottom());
                    }
                });
            }
        });

        /* add instruction click listener */
        Button addStepsButton = findViewById(R.id.edit_recipe_steps_addbutton);
        addStepsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout l = (LinearLayout) LayoutInflater.from(EditRecipeActivity.this).inflate(R.layout.edit_recipe_list_item, null);
                final EditText t = l.findViewById(R.id.edit_recipe_list_item_text);
                t.setText("instruction");
                // Steps may span several lines, unlike ingredients.
                t.setSingleLine(false);
                t.requestFocus();

                /* remove instruction click listener */
                Button b = l.findViewById(R.id.edit_recipe_list_item_button);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepsLinearLayout.removeView(l);
                        stepsFields.remove(t);
                    }
                });

                /* add step to list and end of layout and array */
                stepsLinearLayout.addView(l, stepsLinearLayout.getChildCount() - 1);
                stepsFields.add(t);

                /* scroll to new step field */
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to the very bottom of the form, where the new step row sits.
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });

        /* re-populate fields if editing an existin recipe */
        if (getIntent().getExtras() != null) {
            String fn = getIntent().getExtras().getString(RECIPE_EDIT_TERM);
            // Looks up the in-memory list, not the file on disk. A filename not in the list gives
            // null, and the next line then throws.
            Recipe recipe = Recipe.getRecipeFromFilename(fn);

            // Kept so saveFile overwrites this same file and replaces the list entry instead of
            // adding a new recipe.
            prevFilename = recipe.getFilename();
            // The form has no favorite control, so the stored flag is carried through unchanged on
            // save.
            favorite = recipe.isFavorite();

            /* load recipe image in image view */
            selectedImageUri = Uri.parse(recipe.getImagePath());
            Glide.with(this)
                    .load(selectedImageUri)
                    .placeholder(R.drawable.food_temp)
                    .override(1920, 1080)
                    .centerCrop()
                    .into(imageField);

            /* set recipe name in edit text */
            nameField.setText(recipe.getName());

            /* set recipe servings in edit text */
            servingsField.setText(recipe.getServings());

            /* set recipe time in edit text */
            timeField.setText(recipe.getPrepTime());

            /* populate ingredient list */
            for (String s : recipe.getIngredients()) {
                // Same row setup as the add handlers, but filled with the stored text and no
                // default text or input type.
                final LinearLayout l = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.edit_recipe_list_item, null);
                final EditText t = l.findViewById(R.id.edit_recipe_list_item_text);
                t.setText(s);

                /* remove ingredient click listener */
                Button b = l.findViewById(R.id.edit_recipe_list_item_button);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ingredientsLinearLayout.removeView(l);
                        ingredientsFields.remove(t);
                    }
                });

                /* add ingredient to list and end of layout and array */
                ingredientsLinearLayout.addView(l, ingredientsLinearLayout.getChildCount() - 1);
                ingredientsFields.add(t);
            }

            /* populate step list */
            for (String s : recipe.getSteps()) {
                final LinearLayout l = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.edit_recipe_list_item, null);
                final EditText t = l.findViewById(R.id.edit_recipe_list_item_text);
                t.setText(s);
                // Stored steps may contain line breaks, so the field must allow several lines.
                t.setSingleLine(false);

                /* remove step click listener */
                Button b = l.findViewById(R.id.edit_recipe_list_item_button);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepsLinearLayout.removeView(l);
                        stepsFields.remove(t);
                    }
                });

                /* add step to list and end of layout and array */
                stepsLinearLayout.addView(l, stepsLinearLayout.getChildCount() - 1);
                stepsFields.add(t);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * create a recipe from entered information and write file
     * then finish(); returns false, leaving the list and screen as they were, if writing fails
     */
    private boolean saveFile() {
        /* get list of ingredients */
        ArrayList<String> i = new ArrayList<>();

        /* get list of steps */
        ArrayList<String> s = new ArrayList<>();

        /* add each ingredient to ingredient list */
        for (EditText e : ingredientsFields) {
            // Empty fields are kept as empty entries; nothing is trimmed or skipped.
            i.add(e.getText().toString());
        }

        /* add each step to step list */
        for (EditText e : stepsFields) {
            s.add(e.getText().toString());
        }

        /* put picture src */
        String path = "null";
        if (selectedImageUri != null)
            path = selectedImageUri.toString();

        /* create recipe of entered info */
        String filename = System.currentTimeMillis() + Recipe.FILENAME_EXTENSION;
        if (prevFilename != null)
            filename = prevFilename;
        Recipe r = new Recipe(filename, nameField.getText().toString(), servingsField.getText().toString(), timeField.getText().toString(), i, s, favorite, path);
        if (lastRecipe != null)
            lastRecipe = r;

        /* write recipe to file */
        File recipeDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), Recipe.FILES_DIR);
        if (!recipeDir.mkdirs())
            Log.e("LOG error", "Directory not created");
        File file = new File(recipeDir, r.getFilename());
        // false truncates any existing file instead of appending to it.
        try (FileOutputStream stream = new FileOutputStream(file, false)) {
            // getBytes uses the platform default charset.
            stream.write(r.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        /* add recipe to recipe list */
        Recipe.RECIPE_LIST_GENERATED = false;
        // New recipes are appended. Edits replace the entry with the same filename in place, so
        // its position in the list is kept.
        if (prevFilename == null) {
            Recipe.RECIPE_LIST.add(r);
        } else {
            Recipe.setRecipeFromFilename(r.getFilename(), r);
        }

        /* return */
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Matches the request code given to startActivityForResult.
            if (requestCode == 1) {
                /* load image chosen into selectedImageUri and imageField */
                if (data != null && data.getData() != null) { // selected image from gallery
                    // The image picker returns the chosen document uri in getData.
                    selectedImageUri = data.getData();
                    // Keeps read access to the document after a restart.
                    if ((data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0)
                        getContentResolver().takePersistableUriPermission(selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else { // taken with camera
                    // The camera wrote to cameraImageUri and returned no intent or one without data.
                    selectedImageUri = cameraImageUri;
                }
                Glide.with(this)
                        .load(selectedImageUri)
                        .placeholder(R.drawable.food_temp)
                        .override(1920, 1080)
                        .centerCrop()
                        .into(imageField);
            }
        }
    }
}
