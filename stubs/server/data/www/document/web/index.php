<!DOCTYPE html>
<!-- Stand-in of a page of the app's web server (stubs/server). -->
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Documents</title></head>
<body><h1>Documents</h1>
<p>No shared documents.</p>
</body></html>
