<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Invite friends</title></head>
<body>
<p>Invite your friends (page of the game server stand-in).</p>
<p><a href="line://msg/text/Let%27s%20solve%20the%20nazo%20together%21">Send by chat</a></p>
<p><a href="nazo://?func=sms&text=Let%27s%20solve%20the%20nazo%20together%21">Send by SMS</a></p>
<p><a href="mailto:?subject=Nazo&body=Let%27s%20solve%20the%20nazo%20together%21">Send by mail</a></p>
<p><a href="nazo://close">Close</a></p>
</body>
</html>
