<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Information</title></head>
<body>
<p>Information (page of the game server stand-in).</p>
<p><a href="nazo://close">Close</a></p>
</body>
</html>
